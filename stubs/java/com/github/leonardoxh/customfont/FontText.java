// Stand-in for the FontText view of the customfont library, which no registry serves: a plain
// TextView.
package com.github.leonardoxh.customfont;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontText extends TextView {

    public FontText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
