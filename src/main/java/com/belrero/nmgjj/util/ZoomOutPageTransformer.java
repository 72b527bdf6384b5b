package com.belrero.nmgjj.util;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Shrinks pages near the centre down to MIN_SCALE and pulls them in horizontally. Pages further
 * away are left at MIN_SCALE.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {  
    private static final float MIN_SCALE = 0.8f;  
       
       private static float defaultScale = MIN_SCALE;
    @Override
    public void transformPage(View view, float position) {  
        int pageWidth = view.getWidth();  
        int pageHeight = view.getHeight();  
      
        if (position < -1) { // [-Infinity,-1)    
            // This page is way off-screen to the left.    
            view.setScaleX(defaultScale);
            view.setScaleY(defaultScale);
        } else if (position <= 1) { // [-1,1]    
            // Modify the default slide transition to shrink the page as well    
            float scaleFactor = Math.max(MIN_SCALE , 1 - Math.abs(position));  
            float vertMargin = pageHeight * (1 - scaleFactor) / 1;  
            float horzMargin = pageWidth * (1 - scaleFactor) / 1;  
            if (position < 0) {  
                // For a 1000x2000 page at scale 0.9: horzMargin = 100 and vertMargin = 200, so the
                // page shifts by -100 on the left and by +100 on the right.
                view.setTranslationX(horzMargin - vertMargin / 1);  
            } else {  
                view.setTranslationX(-horzMargin + vertMargin / 1);  
            }  
      
            // Scale the page down (between MIN_SCALE and 1)    
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
      
        } else { // (1,+Infinity]    
            // This page is way off-screen to the right.    
            view.setScaleX(defaultScale);
            view.setScaleY(defaultScale);
        }  
    }  
}
