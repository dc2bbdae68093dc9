/*
 * Declares the Retrofit endpoints the app calls. Each method returns a Call that does nothing
 * until it is executed or enqueued, and the response body is converted into the response class
 * named in its type. Paths starting with "/" resolve from the host of Retrofit's base URL, not
 * from any path that URL carries.
 */
package com.quaritro.android.allphotoframeapp.retrofit;

import com.quaritro.android.allphotoframeapp.request.AdResponse;
import com.quaritro.android.allphotoframeapp.request.CategoryResponse;
import com.quaritro.android.allphotoframeapp.request.CollageCatResponse;
import com.quaritro.android.allphotoframeapp.request.CollagegetFrameResponse;
import com.quaritro.android.allphotoframeapp.request.FrameResponse;
import com.quaritro.android.allphotoframeapp.request.StickerCatResponse;
import com.quaritro.android.allphotoframeapp.request.StoryResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RequestAPI {

    @FormUrlEncoded
    @POST("/frame1/Api/Home/category_wise_frame_list")
    Call<FrameResponse>getAllFrames(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/frame1/Api/Home/category_list")
    Call<CategoryResponse>getCategoryResponse(@FieldMap Map<String, String> map);

    @POST("/frame1/Api/home/college_category_list")
    Call<CollageCatResponse>getCollageCategoryResponse();

    @POST("/frame1/Api/Home/category_wise_sticker_list")
    Call<StickerCatResponse>getAllStcikers();

    @POST("/frame1/Api/Home/poster_list")
    Call<StoryResponse>getStoryList();

    @FormUrlEncoded
    @POST("/frame1/Api/home/college_category_wise_frame_list")
    Call<CollagegetFrameResponse>getCollageAllFrames(@FieldMap Map<String, String> map);

    /**
     * The only GET here. appKey goes into the query string, and the second argument is sent as a
     * "key" request header.
     */
    @GET("/app")
    Call<AdResponse> getAdsData(@Query("appKey") String appKey,@Header("key")String key);

}
