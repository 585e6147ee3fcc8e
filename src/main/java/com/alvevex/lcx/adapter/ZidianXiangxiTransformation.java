package com.alvevex.lcx.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import com.alvevex.lcx.Public.ScreenTools;
import com.squareup.picasso.Transformation;

 public class ZidianXiangxiTransformation implements Transformation {
   private int mWidth;
   private int mHeight;
  private Context cont;
  public ZidianXiangxiTransformation(Context context){
    cont=context;
  }

   /**
    * If doubling the width would exceed the screen width minus 40, a square that wide is produced.
    * Otherwise both sides are doubled. On a 1080 screen, 600 wide gives 1040x1040, and 300x400
    * gives 600x800.
    */
   @Override
   public Bitmap transform(Bitmap source) {

    if(source.getWidth()*2>ScreenTools.instance(cont).getScreenWidth()-40){
      mWidth = ScreenTools.instance(cont).getScreenWidth()-40;
      mHeight = mWidth;
    }else{
      mWidth = source.getWidth()*2;
      mHeight = source.getHeight()*2;
    }

     Bitmap result = Bitmap.createScaledBitmap(source, mWidth, mHeight, true);
     // The source bitmap is recycled only when a new bitmap was created.
     if (result != source) {
       // Same bitmap is returned if sizes are the same
       source.recycle();
     }
     return result;
   }

   @Override
   public String key() {
     // The output follows from the source and the screen width, so the key names the width limit.
     return "CropSquareTransformation(maxWidth=" + (ScreenTools.instance(cont).getScreenWidth()-40) + ")";
   }
 }
