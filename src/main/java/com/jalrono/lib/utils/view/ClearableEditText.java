/*
 * Extends an autocomplete text field with a clear icon on its right edge. Each constructor runs
 * initView, which places the icon, hides it when the text is empty and installs a touch listener.
 * Lifting a finger over the icon empties the text, hides the icon and sets cleared to true.
 */
package com.jalrono.lib.utils.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.jalrono.lib.utils.R;

public class ClearableEditText extends AutoCompleteTextView {

  public Drawable clearDrawable = getResources().getDrawable(R.drawable.ximage_button);
  public boolean cleared = false;
  
  public ClearableEditText(Context context) {
    super(context);
    initView();
  }

  public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  public ClearableEditText(Context context, AttributeSet attrs) {
    super(context, attrs);    
    initView();
  }
  
  void initView(){    
    setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
    updateClearDrawable();
    setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        final AutoCompleteTextView et = ClearableEditText.this;
        // Index 2 is the right-hand drawable; once it has been removed, every touch is left to the
        // field's normal handling.
        if (et.getCompoundDrawables()[2] == null)
          return false;
        if (event.getAction() != MotionEvent.ACTION_UP)
          return false;
        // Hit test on the strip holding the icon: with a width of 300, right padding of 10 and a
        // 24-pixel icon, any x above 266 clears the text. The listener still returns false, so the
        // field also processes the touch.
        if (event.getX() > et.getWidth() - et.getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
          et.setText("");
          updateClearDrawable();
          cleared = true;
        }
        return false;
      }
    });
     
  }
  
  public void updateClearDrawable(){
    if (ClearableEditText.this == null || 
         getText().toString().equals("") || 
         getText().toString().length()==0 ){
      setCompoundDrawables(null, null, null, null);
    }else{
      this.setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable,null);
    }
  }
}
