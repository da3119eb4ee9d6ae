/*
 * Lays out one horizontal row of Key buttons from a fixed table of labels and places empty spacer
 * views at random positions among them. The constructor stores the display size, then init creates
 * one Key per label, typed by getKeyType and sized by getKeyLayoutParams. It also creates the
 * row's spacer views and places them through shuffleMarginView. That method can be called again
 * later to pull the spacers out and scatter them anew, so the key order stays fixed while the
 * keys' horizontal positions change.
 */
package com.minevo.cert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;

public class KeyRowLayout extends LinearLayout {
    
    public static final String[] NUMS1 = {"1", "2", "3", "4", "5"};
    public static final String[] NUMS2 = {"6", "7", "8", "9", "0"};
    
    public static final String[] CHARS_L1 = {"q", "w", "e", "r", "t", "y", "u", "i", "o", "p"};
    public static final String[] CHARS_L2 = {"a", "s", "d", "f", "g", "h", "j", "k", "l"};
    public static final String[] CHARS_L3 = {"z", "x", "c", "v", "b", "n", "m"};

    public static final String[] CHARS_U1 = {"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P"};
    public static final String[] CHARS_U2 = {"A", "S", "D", "F", "G", "H", "J", "K", "L"};
    public static final String[] CHARS_U3 = {"Z", "X", "C", "V", "B", "N", "M"};

    public static final String[] SYMS1 = {"~", "`", "!", "@", "#", "$", "%", "^", "&", "*"};
    public static final String[] SYMS2 = {"_", "-", "+", "=", "(", ")", "[", "]", "{", "}"};
    public static final String[] SYMS3 = {"|", "\\", ";", ":", "'", "\"", "<", ">", "?"};
    
    public static final String[] BOTTOM = {"@", ",", ".", "/", Key.SPACE, Key.BACK};
    
    
    
    /**
     * The second argument is how many spacer views the row owns and also sets its insert chance;
     * ROW_BOTTOM has 0 and is never shuffled. getKeyType and isNumRow compare rows and arrays by
     * reference, so these exact instances must be used.
     */
    public static final KeyRow ROW_NUMS1 = new KeyRow(NUMS1, 2);
    public static final KeyRow ROW_NUMS2 = new KeyRow(NUMS2, 2);
    
    public static final KeyRow ROW_CHARS_L1 = new KeyRow(CHARS_L1, 2);
    public static final KeyRow ROW_CHARS_L2 = new KeyRow(CHARS_L2, 3);
    public static final KeyRow ROW_CHARS_L3 = new KeyRow(CHARS_L3, 5);
    
    public static final KeyRow ROW_CHARS_U1 = new KeyRow(CHARS_U1, 2);
    public static final KeyRow ROW_CHARS_U2 = new KeyRow(CHARS_U2, 3);
    public static final KeyRow ROW_CHARS_U3 = new KeyRow(CHARS_U3, 5);
    
    public static final KeyRow ROW_SYMS1    = new KeyRow(SYMS1, 2);
    public static final KeyRow ROW_SYMS2    = new KeyRow(SYMS2, 2);
    public static final KeyRow ROW_SYMS3    = new KeyRow(SYMS3, 3);
    
    public static final KeyRow ROW_BOTTOM   = new KeyRow(BOTTOM, 0);

    
    /**
     * Shared by every row and key and built once when the class loads. LAYOUT_FOR_CHAR_MARGIN has
     * the same size as a char key, so each spacer takes one char-key slot.
     */
    static final LinearLayout.LayoutParams LAYOUT_FOR_CHAR = new LinearLayout.LayoutParams(DispCalc.getCurWidth(40, 20), DispCalc.getCurHeight(70, 35));
    static final LinearLayout.LayoutParams LAYOUT_FOR_NUM = new LinearLayout.LayoutParams(DispCalc.getCurWidth(70, 35), DispCalc.getCurHeight(70, 35));
    static final LinearLayout.LayoutParams LAYOUT_FOR_CHAR_MARGIN = new LinearLayout.LayoutParams(DispCalc.getCurWidth(40, 20), DispCalc.getCurHeight(70, 35));
    static final LinearLayout.LayoutParams LAYOUT_FOR_BACK = new LinearLayout.LayoutParams(DispCalc.getCurWidth(100, 50), DispCalc.getCurHeight(62, 31));
    static final LinearLayout.LayoutParams LAYOUT_FOR_SPACE = new LinearLayout.LayoutParams(DispCalc.getCurWidth(200, 100), DispCalc.getCurHeight(68, 34));

    static {
        // Back and space keys are shorter than the other keys, so they are centered vertically in
        // the row.
        LAYOUT_FOR_BACK.gravity = Gravity.CENTER_VERTICAL;
        LAYOUT_FOR_SPACE.gravity = Gravity.CENTER_VERTICAL;
    }
    
    /**
     * Pairs a label table with its spacer count; hitRange is the label count and sets the odds in
     * isMarginInsertTiming.
     */
    private static class KeyRow {
        static final int NO_SHUFFLE = 0;
        
        final String[] keyArray;
        final int marginViewCount;
        final int hitRange;
        
        public KeyRow(String[] keyArray, int marginViewCount) {
            this.keyArray = keyArray;
            this.marginViewCount = marginViewCount;
            this.hitRange = keyArray.length;
        }
        
        // Randomly decides whether a margin view goes at the current position
        boolean isMarginInsertTiming() {
            if (marginViewCount == NO_SHUFFLE)
                return false;
            
            // hitRate is uniform in [0, hitRange), so the chance is about marginViewCount /
            // hitRange. For ROW_CHARS_L1, 2 of 10 gives about 20 percent per position; for
            // ROW_CHARS_L3, 5 of 7 gives about 71 percent.
            double hitRate = hitRange * Math.random();
            return hitRate <= marginViewCount;
        }
        
        boolean isNumRow() {
            return keyArray == NUMS1 || keyArray == NUMS2;  
        }
    }
    
    private KeyRow keyRow;
    
    /**
     * Spacer views owned by this row. They are created once in init and reused by every shuffle,
     * so removeView removes the same views that were added before.
     */
    public ArrayList<View> marginViewList = new ArrayList<View>();
    
    public KeyRowLayout(Context context, KeyRow keyArray, View.OnClickListener keyListner) {
        super(context);
        
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DispCalc.setDispHeight(display.getHeight());
        DispCalc.setDispWidth(display.getWidth());
        
        init(keyArray, keyListner);
    }

    public KeyRowLayout(Context context, KeyRow keyArray, View.OnClickListener keyListner, AttributeSet attrs) {
        super(context, attrs);
        
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DispCalc.setDispHeight(display.getHeight());
        DispCalc.setDispWidth(display.getWidth());
        
        init(keyArray, keyListner);
    }

    private void init(KeyRow keyRow, View.OnClickListener keyListner) {
        
        this.keyRow = keyRow;
        
        Context context = getContext();
        
        setOrientation(HORIZONTAL);
        setPadding(getPaddingLeft(), DispCalc.getCurHeight(5, 4), getPaddingRight(), DispCalc.getCurHeight(5, 4));
        
        for (final String keyChar : keyRow.keyArray) {
            // A BLANK label makes a fixed empty slot. It is not in marginViewList, so it stays put
            // when the spacers are shuffled.
            if (keyChar == Key.BLANK) {
                addView(new View(context), LAYOUT_FOR_CHAR_MARGIN);
                continue;
            }

            int keyType = getKeyType(keyRow, keyChar);

            Key keyView = new Key(context, keyChar, keyType, keyListner);

            addView(keyView, getKeyLayoutParams(keyType));
        }

        // The spacers are only created here; shuffleMarginView decides whether and where each one
        // appears.
        for (int i = 0; i < keyRow.marginViewCount; i++) {
            marginViewList.add(new View(context));
        }
        
        shuffleMarginView();
        
    }

    /**
     * ACTION and CONF have no size of their own and fall back to the char size.
     */
    private LinearLayout.LayoutParams getKeyLayoutParams(int keyType) {
        switch (keyType) {
            case Key.TYPE_NUM:
                return LAYOUT_FOR_NUM;
            case Key.TYPE_CHAR:
                return LAYOUT_FOR_CHAR;
            case Key.TYPE_BACK:
                return LAYOUT_FOR_BACK;
            case Key.TYPE_SPACE:
                return LAYOUT_FOR_SPACE;
            default: return LAYOUT_FOR_CHAR;
        }
    }

    public void shuffleMarginView() {
        
        // All spacers are removed first, so each call starts again from the keys alone.
        for (View v : marginViewList) {
            removeView(v);
        }
        
        Iterator<View> margineViewIter = marginViewList.iterator();

        // Walks positions 0 to label count minus one and, on each hit, inserts the next spacer at
        // that child index, which shifts the later keys right. Insertion stops when the spacers
        // run out, and a row may end up showing fewer spacers than it owns. For example, ROW_NUMS1
        // with hits at 1 and 3 gives 1, spacer, 2, spacer, 3, 4, 5.
        for (int i = 0; i < keyRow.keyArray.length; i++) {
            if (keyRow.isMarginInsertTiming()) {
                if (!margineViewIter.hasNext())
                    break;
                View v = margineViewIter.next();
                addView(v, i, LAYOUT_FOR_CHAR_MARGIN);
            }
        }
    }
    
    /**
     * Number rows give TYPE_NUM, and the BACK and SPACE constants on the bottom row give TYPE_BACK
     * and TYPE_SPACE. Everything else, including the symbols on the bottom row, is TYPE_CHAR.
     */
    public static final int getKeyType(KeyRow keyLineType, final String keyChar) {
        if (keyLineType == ROW_NUMS1 || keyLineType == ROW_NUMS2)
            return Key.TYPE_NUM;
        if (keyLineType == ROW_BOTTOM) {
            if (keyChar == Key.BACK)
                return Key.TYPE_BACK;
            if (keyChar == Key.SPACE)
                return Key.TYPE_SPACE;
        }
        return Key.TYPE_CHAR;
    }
    
}
