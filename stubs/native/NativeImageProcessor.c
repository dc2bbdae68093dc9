/* Stand-in for the photo-filter library's native part, built so that
   System.loadLibrary("NativeImageProcessor") finds it. The stand-in filters work in Java. */
void native_image_processor_standin(void) {}
