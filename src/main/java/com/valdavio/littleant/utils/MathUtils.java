/*
 * Static helpers that format doubles to a fixed number of decimals, give integer base-2 logarithms
 * of a float, and clamp ints, floats and longs; the constructor throws, so the class cannot be
 * instantiated.
 */
package com.valdavio.littleant.utils;

public class MathUtils {

    private MathUtils(){
        throw new UnsupportedOperationException("!!!");
    }

    /**
     * Rounds to three decimals, e.g. 1.23456 gives "1.235"; String.format uses the default locale,
     * so the separator may be a comma.
     */
    public static String  match6point(double point){
        return  String.format("%.3f",point);
    }


	public static String  matchPoint(int count,double point){
        String match="%."+count+"f";
		return  String.format(match,point);
	}
	public static String  match5point(double point){
		return  String.format("%.7f",point);
	}

    /**
     * 快速获取向上取整后的以2为底的对数.<BR>
     * <P>目前该函数没有进行边界优化,使用值超过 2^30 时固定返回 31.
     */
    public static int ceilLog2(float value32){
        // two doubles until it reaches value32: for 5 it runs 1, 2, 4, 8 and stops at log2=3;
        // values of 1 or less return 0.
        int two = 1;
        int log2 = 0;
        for(;log2<31;log2++){
            if(two>=value32)break;
            two=two<<1;
        }
        return log2;
    }

    /**
     * 快速获取向下取整后的以2为底的对数.
     */
    public static int floorLog2(float value32){
        // Stops at the first power above value32: for 5, two reaches 8 at log2=3, so 2 is
        // returned; values below 1 return -1.
        int two = 1;
        int log2 = 0;
        for(;log2<31;log2++){
            if(two>value32)break;
            two=two<<1;
        }
        return log2-1;
    }
    public static int clamp(int x,int min,int max){
        return (((x)>max) ? max : ((x)<min) ? min : (x));
    }
    public static float clamp(float x,float min,float max){
        return (((x)>max) ? max : ((x)<min) ? min : (x));
    }
    public static long clamp(long x,long min,long max){
        return (((x)>max) ? max : ((x)<min) ? min : (x));
    }
}
