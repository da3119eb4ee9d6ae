/*
 * Builds one on-screen keypad button whose look depends on a key type index from 0 to 5. Each
 * constructor stores the default display size in DispCalc, then init loads the pressed and resting
 * images for that type and sets the label, click listener, text style and id. onTouchEvent swaps
 * between the two images as a finger goes down and up, and getKeyChar gives the character the key
 * stands for.
 */
package com.minevo.cert;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.minevo.cert.ui.common.util.KUtil1;

public class Key extends Button {

    /**
     * Indexed by the TYPE_ constants, so the order here must follow TYPE_NUM through TYPE_CONF;
     * BUTTON_ON holds the pressed image and BUTTON_OFF the resting image for the same index.
     */
    public static final String[] BUTTON_ON   = new String[] { 
        "keypad/vkc_btn_num_on.png", "keypad/vkc_btn_char_on.png", "keypad/vkc_btn_back_on.png", "keypad/vkc_btn_space2_on.png", "keypad/vkc_btn_action_on.png", "keypad/vkc_btn_conf_on.png" 
    };
    public static final String[] BUTTON_OFF  = new String[] { 
        "keypad/vkc_btn_num.png", "keypad/vkc_btn_char.png", "keypad/vkc_btn_back.png", "keypad/vkc_btn_space2.png", "keypad/vkc_btn_action.png", "keypad/vkc_btn_conf.png" 
    };
    
    /**
     * Of these ids, setIdForNormalKey assigns only ID_NORMAL_KEY and ID_DEL_KEY.
     */
    public static final int ID_CANCEL_KEY = 1000;
    public static final int ID_CONFIRM_KEY = 1001;
    static final int ID_MODE_KEY          = 2000;
    static final int ID_DEL_KEY           = 3000;
    static final int ID_REARANGE_KEY      = 4000;
    static final int ID_NORMAL_KEY        = 0;
    
    public static final int TYPE_NUM      = 0;
    public static final int TYPE_CHAR     = 1;
    public static final int TYPE_BACK     = 2;
    public static final int TYPE_SPACE    = 3;
    public static final int TYPE_ACTION   = 4;
    public static final int TYPE_CONF     = 5;
    
    /**
     * Marker labels are compared by reference, not with equals, so callers must pass these very
     * constants for BACK and SPACE handling to apply.
     */
    public static final String BLANK = "BLANK";
    public static final String BACK = "[BACK]";
    public static final String SPACE = "SPACE";
    
    
    /**
     * Resting image, shown at first and restored on release or cancel; foreground is the pressed
     * image set on touch down.
     */
    Drawable background;
    Drawable foreground;

    private String keyText;
    private int keyType;
    
    public Key(Context context, String keyText, int keyType, View.OnClickListener keyListner) {
        super(context);
        
        // The display size is stored in DispCalc before init, which reads DispCalc for the text
        // sizes.
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DispCalc.setDispHeight(display.getHeight());
        DispCalc.setDispWidth(display.getWidth());
        
        init(keyText, keyType, keyListner);
    }

    public Key(Context context, String keyText, int keyType, View.OnClickListener keyListner, AttributeSet attrs) {
        super(context, attrs);
        
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DispCalc.setDispHeight(display.getHeight());
        DispCalc.setDispWidth(display.getWidth());
        
        init(keyText, keyType, keyListner);
    }

    public Key(Context context, String keyText, int keyType, View.OnClickListener keyListner, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DispCalc.setDispHeight(display.getHeight());
        DispCalc.setDispWidth(display.getWidth());
        
        init(keyText, keyType, keyListner);
    }
    
    private void init(String keyText, int keyType, View.OnClickListener keyListner) {

        this.keyText = keyText;
        this.keyType = keyType;
        
        Context context = getContext();

        // A keyType outside 0 to 5 throws ArrayIndexOutOfBoundsException here, before the
        // listener, text or background are set.
        this.foreground = KUtil1.loadImage(context, BUTTON_ON[keyType]);
        this.background = KUtil1.loadImage(context, BUTTON_OFF[keyType]);
        
        // The back key shows only its background image, no text
        String showText = keyText;
        // This is an identity check, so only the Key.BACK constant itself is replaced by the
        // four-space label.
        if (keyText == BACK) {
            showText = "    ";
        }
        
        setOnClickListener(keyListner);
        
        setText(showText);
        setBackgroundDrawable(background);
        
        setButtonAttributesByKeyType(keyType);
        setIdForNormalKey(keyType);
    }

    /**
     * NUM, CHAR and SPACE keys all share id 0, and BACK gets ID_DEL_KEY; ACTION and CONF keep
     * whatever id the view already had.
     */
    private void setIdForNormalKey(int keyType) {
        switch(keyType)
        {
            case TYPE_NUM: case TYPE_CHAR: case TYPE_SPACE:  
                setId(ID_NORMAL_KEY); 
                break;

            case TYPE_BACK: 
                setId(ID_DEL_KEY);
                break;

            default: 
        }
    }

    /**
     * CHAR and SPACE get black text and the rest white. NUM and CHAR are bold with a height-scaled
     * size and 1-pixel side padding. CONF and ACTION are bold and pushed down by adding 4 to the
     * top padding and 2 to the bottom. SPACE gets a smaller scaled size.
     */
    private void setButtonAttributesByKeyType(int keyType) {
        if(keyType == TYPE_CHAR || keyType == TYPE_SPACE) 
            setTextColor(0xFF000000);
        else
            setTextColor(0xFFFFFFFF);
        
        if(keyType == TYPE_NUM || keyType == TYPE_CHAR) {
            setTextSize(DispCalc.getCurHeight(24, 18));
            setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            setPadding(1, getPaddingTop(), 1, getPaddingBottom());
        }
        
        if(keyType == TYPE_CONF || keyType == TYPE_ACTION) {
            setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            setPadding(getPaddingLeft(), getPaddingTop()+4, getPaddingRight(), getPaddingBottom()+2);
        }
        
        if(keyType == TYPE_SPACE) {
            setTextSize(DispCalc.getCurHeight(16, 14));
            setPadding(1, getPaddingTop(), 1, getPaddingBottom());
        }
    }
    
    /**
     * The space key's label is the text SPACE, so it returns a single blank instead. Every other
     * key returns its shown text, which for the back key is four spaces.
     */
    public String getKeyChar() {
        return (this.keyType != TYPE_SPACE) ? getText().toString() : " ";
    }

    /**
     * Swaps to the pressed image on ACTION_DOWN and back on ACTION_UP or ACTION_CANCEL; moves keep
     * the current image. Passing the event on to super afterwards keeps Button's click handling,
     * so the listener still fires on release.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case android.view.MotionEvent.ACTION_DOWN:
                this.setBackgroundDrawable(foreground);
                break;

            case android.view.MotionEvent.ACTION_UP:
            case android.view.MotionEvent.ACTION_CANCEL:
                this.setBackgroundDrawable(background);
                break;
        }
        return super.onTouchEvent(event);
    }

}
