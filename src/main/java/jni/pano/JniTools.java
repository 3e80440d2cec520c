/*
 * Exposes a native panorama-stitching library to Java as static methods. The library is loaded
 * once, when the class is first initialized. Every method except the callback is implemented
 * natively, so the Java side holds no mutable state between calls. Input paths, per-image
 * parameters, output settings and stitching runs all pass through these entry points.
 */
package jni.pano;

public class JniTools {
	public static final boolean LOAD_NEW = true;

	static {
		// System.loadLibrary maps "stitch-lib" to the platform's library file name. If that file
		// cannot be found, an UnsatisfiedLinkError makes class initialization fail, and every
		// later use of the class then errors.
		System.loadLibrary("stitch-lib");
	}

    // 初始化输入图片的Mat容器
	public native static void setInputPaths(String[] pathArr);
	
	/*设置图片已有的参数*/
	public native static void withImageParams(int index, int srcWidth, int srcHeight, double focalLength);

    // 传入各图片的旋转矩阵
	public native static void withRotationParams(int index, double[] rotation);

    public native static void setSrcImageTransform(int index, boolean isTopDown, int horLeftBashUpCount);

	/*设置输出接口的参数*/
	public native static void setOutputPath(String outputPath);
	
	/*设置输出接口的分辨率*/
	public native static void setProcessResolution(int width, int height);
	
	/*设置对比度*/
	public native static void setContrast(float contrastVal);
	
	/*设置亮度*/
	public native static void setBrightness(int brightVal);


	public native static void singleResolution(int index, boolean isCut);
	
	public native static void openOptimize(int blenderType, boolean isFast);
	
	public native static void build(int size);
	
	public native static void deleteInstance(int size);
	
	public native static int newInstance(String numBandsPrama, String divide, String NoneOfLevel, String middleLevelHead);

	public native static int OpenFile(String fileName, int fnum);

    public native static void stitch(String binPath);
	
	/*参数拼接结束后，处理图片，得到最终图片*/
	public native static void saveFinalImg();
	
	public native static void mixMultipleImgs(String firstImgPath, int imgCount);
	
	/**
	 * The body is empty, so calling this method from Java has no effect.
	 */
	public static void onCallback(int errType, String msg) {
    }

	/**
	 * 终止进程
	 */
    public native static void killLastProcess();
	
	/*获取 一次拼接过程的参数*/
	public native static double[] getOutputParams();

	public native static void initCallback(String className, String methodName);
}
