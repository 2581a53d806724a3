/*
 * Measures the on-screen keyboard height with a zero-width, full-height popup window whose layout
 * listener compares the window's visible bottom edge with the largest bottom seen so far. Changes
 * go to the registered listener as a height plus the current visible bottom, and a hide as (0, 0).
 * setListening adds or removes the layout listener.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class KeyboardHeightPopup extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener{

    private View anchorView;
    private OnKeyboardHeightListener listener;

    public interface OnKeyboardHeightListener{
        void onKeyboardHeightChanged(int height, int visibleBottom);
    }

    /**
     * Largest visible bottom seen, used as the bottom with no keyboard; it only grows, so a frame
     * seen while the keyboard is already up sets a lower baseline until a taller frame arrives.
     */
    private int maxVisibleBottom;
    private final Rect visibleFrame = new Rect();
    /**
     * Last height passed to the listener, 0 while hidden; it drops repeated heights and limits a
     * hide to one call.
     */
    private int lastKeyboardHeight = 0;

    public KeyboardHeightPopup(Activity activity){
        super(activity);

        anchorView=new View(activity);
        setContentView(anchorView);
        try{
            anchorView.getViewTreeObserver().addOnGlobalLayoutListener(this);

            // Zero width keeps the popup off the content, while full height and ADJUST_RESIZE let
            // its visible frame shrink when the keyboard opens.
            setWidth(0);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            setInputMethodMode(INPUT_METHOD_NEEDED);


        }catch(Exception e){
            e.printStackTrace();
        }
    }
    public void setKeyboardListener(OnKeyboardHeightListener listener){
        this.listener=listener;
    }

    public void setListening(boolean listening){
        try{
            if(anchorView!=null){
                ViewTreeObserver observer=anchorView.getViewTreeObserver();
                if(observer!=null){
                    if(listening){
                        // The constructor already listens; removing first keeps one registration.
                        observer.removeOnGlobalLayoutListener(this);
                        observer.addOnGlobalLayoutListener(this);
                    }else{
                        observer.removeOnGlobalLayoutListener(this);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onGlobalLayout(){
        try{
            anchorView.getWindowVisibleDisplayFrame(visibleFrame);
            int nowVisibleBottom=visibleFrame.bottom;
            if(nowVisibleBottom>maxVisibleBottom)
                maxVisibleBottom=nowVisibleBottom;
            int nowKeyboardHeight=maxVisibleBottom-nowVisibleBottom;

            // A quarter of the baseline is the cutoff: with a baseline of 1920, a bottom of 1100
            // gives 820 > 480 and is reported, while a 100-pixel shrink counts as no keyboard.
            if(listener!=null&&maxVisibleBottom>0&&nowKeyboardHeight>maxVisibleBottom/4){
                // Really keyboard show
                if(nowKeyboardHeight==lastKeyboardHeight){
                    // Repeated event
                }else{
                    listener.onKeyboardHeightChanged(nowKeyboardHeight,nowVisibleBottom);
                    lastKeyboardHeight=nowKeyboardHeight;
                }
            }else if(listener!=null&&lastKeyboardHeight!=0){
                // Keyboard hide
                listener.onKeyboardHeightChanged(0,0);
                lastKeyboardHeight=0;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
