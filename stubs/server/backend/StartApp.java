package backend;

import static com.quaritro.android.allphotoframeapp.AppTest.names;
import static com.quaritro.android.allphotoframeapp.AppTest.waitFor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quaritro.android.allphotoframeapp.CategoryActivity;
import com.quaritro.android.allphotoframeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start here: runs the stand-in backend, launches CategoryActivity under Robolectric
 * as a device would, waits until the three tabs have loaded from the backend, prints each tab's
 * title and the categories it lists, and writes a picture of the screen to target/start.png.
 * mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer.start(BackendServer.PORT);
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        ViewPager pager = activity.findViewById(R.id.homePager);
        int[] lists = {R.id.catRv, R.id.list, R.id.catRv};
        for (int i = 0; i < tabs.getTabCount(); i++) {
            pager.setCurrentItem(i);
            View page = ((androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, i)).requireView();
            RecyclerView list = page.findViewById(lists[i]);
            waitFor(() -> list.getAdapter().getItemCount() > 0);
            System.out.println(tabs.getTabAt(i).getText() + ": " + String.join(", ", names(list)));
        }
        pager.setCurrentItem(0);
        waitFor(() -> true);
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
