/*
 * Blurs an image in the background and shows the result on a view. The constructor shrinks the
 * source to a twentieth of each side, onPreExecute allocates an empty target of that size,
 * doInBackground fills it pixel by pixel, and onPostExecute shows it. An ImageView gets it as its
 * image and any other view as its background. The blur is a 7x7 weighted average whose weights are
 * binomial coefficients.
 */
package com.valdavio.littleant.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.lm.artifex.mupdfdemo.AsyncTask;

public class GaussFilterTask extends AsyncTask<Void,Double,Void> {

    private Context context;
    private View imageTarget;
    private Bitmap target;
    private Bitmap bitmap;

    public GaussFilterTask(Context context, ImageView imageTarget){
        this.context=context;
        this.imageTarget=imageTarget;
        Drawable drawable=imageTarget.getDrawable();
        // The ImageView must hold a BitmapDrawable, or this cast fails.
        bitmap=((BitmapDrawable)drawable).getBitmap();
        // Shrinking first cuts the work: an 800x600 image becomes 40x30, so 1200 pixels are
        // blurred, each from 49 samples.
        bitmap=Bitmap.createScaledBitmap(bitmap,bitmap.getWidth()/20,bitmap.getHeight()/20,false);
    }

    public GaussFilterTask(Context context, View imageTarget, Bitmap bitmap){
        this.context=context;
        this.imageTarget=imageTarget;
        this.bitmap=Bitmap.createScaledBitmap(bitmap,bitmap.getWidth()/20,bitmap.getHeight()/20,false);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The target has the same size and config as the shrunk source. gaussBlur fills it only
        // for ARGB_8888, otherwise it stays blank.
        target= Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(),bitmap.getConfig());
    }

    @Override
    protected Void doInBackground(Void... param) {
        gaussBlur(bitmap,target);
        return null;
    }

    @Override
    protected void onProgressUpdate(Double... values) {
        super.onProgressUpdate(values);
    }

    @TargetApi(Build.VERSION_CODES.DONUT)
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (imageTarget instanceof  ImageView)
            ((ImageView)imageTarget).setImageDrawable(new BitmapDrawable(context.getResources(),target));
        else
        imageTarget.setBackgroundDrawable(new BitmapDrawable(context.getResources(),target));
    }

    private void gaussBlur(Bitmap src,Bitmap target){
        if (src.getConfig()== Bitmap.Config.ARGB_8888){
            int boxWidth=7,boxHeight=7;
            GaussFilter filter=new GaussFilter(boxHeight, boxWidth);

            for (int i=0;i<src.getHeight();i++)
                for (int j=0;j<src.getWidth();j++){
                    int meanPixel=filter(boxWidth,boxHeight,i,j,src,filter);
                    target.setPixel(j,i,meanPixel);
                }
        }
    }

    private int filter(int boxWidth,int boxHeight,int rowIndex,int colIndex,Bitmap src,Filter filter){
        // An even box has no center pixel, so the result is 0.
        if (boxWidth%2==0||boxHeight%2==0)
            return 0;

        int pixel=0xff000000;
        int redSum=0;
        int greenSum=0;
        int blueSum=0;
        int temp;

        for (int i=rowIndex-boxHeight/2,boxRow=0;i<=rowIndex+boxHeight/2;i++,boxRow++){
            for (int j=colIndex-boxWidth/2,boxCol=0;j<=colIndex+boxWidth/2;j++,boxCol++){
                // Samples outside the bitmap are replaced by the center pixel, so edge pixels are
                // averaged with themselves rather than with black.
                if (i<0||i>=src.getHeight()||j<0||j>=src.getWidth())
                    temp=src.getPixel(colIndex,rowIndex);
                else
                    temp=src.getPixel(j,i);
                redSum+=((temp&0xff0000)>>16)*filter.weight(boxRow,boxCol);
                greenSum+=((temp&0xff00)>>8)*filter.weight(boxRow,boxCol);
                blueSum+=(temp&0xff)*filter.weight(boxRow,boxCol);
            }
        }

        // The output is always opaque, because the source alpha is never read.
        int meanAlpha=0xff000000;
        // Dividing by total() normalizes the weights, so an area of one color keeps that color.
        int meanRed=(int)(redSum*1.0/filter.total())<<16;
        int meanGreen=(int)(greenSum*1.0/filter.total())<<8;
        int meanBlue=(int)(blueSum*1.0/filter.total());

        pixel=meanAlpha|meanRed|meanGreen|meanBlue;
        return pixel;

    }

    public interface Filter{
        int weight(int row,int col);
        int total();
    }

    private class GaussFilter implements Filter{
        private int height;
        private int width;

        public GaussFilter(int boxHeight,int boxWidth){
            height=boxHeight;
            width=boxWidth;
        }

        @Override
        public int weight(int rowIndex, int colIndex) {
            // For a 7x7 box the weight is C(6,col)*C(6,row): 20*20=400 at the center and 1 at each
            // corner. The weights sum to 64*64=4096, which total() returns as 2^(7+7-2).
            return binomial(width-1,colIndex)*binomial(height-1,rowIndex);
        }

        @Override
        public int total() {
            return (int)Math.pow(2,width+height-2);
        }

        private int binomial(int n,int k){
            if (k<=0)
                return 1;

            // Symmetry C(n,k)=C(n,n-k) keeps k small.
            if (k>n/2)
                return binomial(n,n-k);

            int result=1;
            // Multiplies the falling product first, then divides. For n=6 and k=3 that is
            // 6*5*4=120, then 120/1/2/3=20.
            for (int i=1;i<=k;i++)
                result*=n-i+1;

            for (int i=1;i<=k;i++)
                result/=i;

            return result;
        }
    }
}
