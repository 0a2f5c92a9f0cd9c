/*
 * Converts span and newcarspan elements met during Html parsing into Android text spans. Each
 * opening tag reads its attributes out of the parser by reflection and records the current output
 * length as its start. Each closing tag records its end and moves the entry to a second stack.
 * Spans are applied only when the outermost tag closes, so nested tags are styled together once
 * all their ranges are known. Styling comes from the style, color, size and href attributes, and
 * the constructor's color list is used when a color string fails to parse.
 */
package com.cylavik.android.sellcar.base.controller.login;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;
import android.view.View;

import app.statusbar.DensityUtil;

import app.util.ContextHolder;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.XMLReader;

public class CustomTagHandler implements Html.TagHandler {


    /**
     * Tags that are open but not yet closed, innermost on top; onOpenTag peeks this stack, so
     * captureAttributes must push first.
     */
    private final Stack<TagInfo> openTags = new Stack<>();
    /**
     * Closed tags waiting for the outermost tag to close; they pop in reverse close order, so the
     * outermost tag's spans are set first and the inner ones after.
     */
    private final Stack<TagInfo> closedTags = new Stack<>();

    /**
     * Fallback text color for unparseable color values; it may be null, in which case a fixed dark
     * gray is used instead.
     */
    private ColorStateList textColor;

    public CustomTagHandler(ColorStateList color) {
        textColor = color;
    }

    /**
     * Character range and raw attribute values of one tag; start and end are offsets into the
     * output Editable.
     */
    public class TagInfo {

        public int start = 0;
        public int end = 0;
        public HashMap<String, String> attributes = new HashMap<>();
    }

    /**
     * Applies spans for one finished tag over [start, end). The style attribute goes first, then
     * the color attribute, size and href, so a color or size attribute adds its own span on top of
     * those from style.
     */
    private void applySpanInfo(Editable arg2, TagInfo span) {
        HashMap<String, String> elementAttribute = span.attributes;
        int start = span.start;
        int end = span.end;

        if (elementAttribute == null) {
            return;
        }
        String color = elementAttribute.get("color");
        String fontSize = elementAttribute.get("size");
        String style = elementAttribute.get("style");
        String href = elementAttribute.get("href");

        if (!TextUtils.isEmpty(style)) {
            applyInlineStyle(start, end, arg2, style);
        }

        // A size of "14px" splits into ["14"], leaving "14"; a bare "14" passes through unchanged.
        if (!TextUtils.isEmpty(fontSize)) {
            String[] fontData = fontSize.split("px");
            fontSize = fontData[0];
        }

        // A color starting with @ names a platform color resource, e.g. "@black" looks up
        // android:color/black; an unknown name gives id 0 and no span is set.
        if (!TextUtils.isEmpty(color) && color.startsWith("@")) {
            int idColor = Resources.getSystem().getIdentifier(color.substring(1), "color", "android");
            if (idColor != 0) {
                arg2.setSpan(new ForegroundColorSpan(Resources.getSystem().getColor(idColor)), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else if (!TextUtils.isEmpty(color) && !color.startsWith("@")) {
            // Color.parseColor throws for strings it cannot read, e.g. "redish", and the catch
            // then falls back to the constructor's color.
            try {
                int fontColor = Color.parseColor(color);
                arg2.setSpan(new ForegroundColorSpan(fontColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
                applyFallbackColor(start, end, arg2);
            }
        }

        if (!TextUtils.isEmpty(fontSize)) {
            // A non-numeric size such as "large" keeps 16; the number is treated as dp and
            // converted to pixels, so "14px" becomes dp2px(14).
            int size = 16;
            try {
                size = Integer.parseInt(fontSize);
            } catch (NumberFormatException e) {
                // keep the default size
            }
            arg2.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(size)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        applyLinkSpan(href, arg2, start, end);
    }

    /**
     * Adds an underlined ClickableSpan over the range when href is non-empty.
     */
    private void applyLinkSpan(String href, Editable editable, int start, int end) {
        if (!TextUtils.isEmpty(href)) {
            editable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(true);
                }

            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * With a color list, a TextAppearanceSpan applies it as the text color; otherwise an opaque
     * dark gray 0xff2b2b2b ForegroundColorSpan is used.
     */
    private void applyFallbackColor(int start, int end, Editable editable) {
        if (textColor != null) {
            editable.setSpan(new TextAppearanceSpan(null,
                    Typeface.NORMAL, 0, textColor, null), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            editable.setSpan(new ForegroundColorSpan(0xff2b2b2b), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Reads the attributes of the element being opened from the parser's internals via reflection.
     */
    private void captureAttributes(XMLReader read) {
        TagInfo elArg = new TagInfo();

        try {
            // theNewElement, theAtts, data and length are private fields of the parser's internal
            // element and attribute objects; if any lookup throws, the exception is swallowed and
            // nothing is pushed.
            Field elementField = read.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(read);

            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Object attrs = attsField.get(element);

            Field dataField = attrs.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] data = (String[]) dataField.get(attrs);

            Field lengthField = attrs.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            int len = (Integer) lengthField.get(attrs);

            // each attribute occupies 5 slots: the name is at +1 and the value at +4
            for (int i = 0; i < len; i++) {
                // For two attributes, the names sit at data[1] and data[6] and the values at
                // data[4] and data[9]; a repeated name keeps its last value.
                elArg.attributes.put(data[i * 5 + 1], data[i * 5 + 4]);
            }
            openTags.push(elArg);
        } catch (Exception e) {
        }
    }

    /**
     * Intercepts the CloseTag mechanism and applies the required span.
     */
    public void onCloseTag(final String arg0, Editable arg1, XMLReader arg2) {

        // Pops the matching open entry; the end is the output length at this moment, so the range
        // covers all text written since the tag opened.
        TagInfo elArg = openTags.pop();
        elArg.end = arg1.length();

        closedTags.push(elArg);
        // While an enclosing tag is still open, spans wait: for <span a><span b>x</span></span>,
        // closing b returns with a still open, and closing a then applies a and b.
        if (openTags.size() > 0) {
            return;
        }
        while (closedTags.size() > 0) {
            applySpanInfo(arg1, closedTags.pop());
        }
    }

    @Override
    public void handleTag(final boolean opening, final String tag, Editable output, final XMLReader xmlReader) {
        // Tag names compare case-insensitively; any other tag is ignored by this handler.
        if (tag.equalsIgnoreCase("span") || tag.equalsIgnoreCase("newcarspan")) {
            if (opening) {
                onOpenTag(tag, output, xmlReader);
            } else {
                onCloseTag(tag, output, xmlReader);
            }
        }
    }


    /**
     * Intercepts the openTag mechanism and records where the tag starts in the Editable.
     */
    public void onOpenTag(String arg0, Editable arg1, XMLReader arg2) {
        captureAttributes(arg2);

        // Relies on captureAttributes having just pushed this tag's entry; start is the output
        // length before the tag's text arrives.
        TagInfo elArg = openTags.peek();
        elArg.start = arg1.length();
    }


    /**
     * Parses a CSS-like style string of name: value pairs separated by semicolons, then applies
     * color, font-size, font-weight and font-family spans.
     */
    private void applyInlineStyle(int start, int end, Editable ed, String style) {
        String[] styleValueList = style.split(";");
        Map<String, String> styleValueMap = new HashMap<>();

        if (styleValueList == null) {
            return;
        }

        // "color: #ff0000; font-size: 14px" yields color=#ff0000 and font-size=14px after
        // trimming; a pair with no colon, or with more than one such as a URL value, is dropped.
        for (String styleValue : styleValueList) {
            String[] styleValueNode = styleValue.split(":");
            if (styleValueNode != null && styleValueNode.length == 2) {
                styleValueMap.put(styleValueNode[0].trim(), styleValueNode[1].trim());
            }
        }

        String color = styleValueMap.get("color");
        String fontSize = styleValueMap.get("font-size");
        String fontWeight = styleValueMap.get("font-weight");
        String fontFamily = styleValueMap.get("font-family");

        if (!TextUtils.isEmpty(fontSize)) {
            String[] fontSizeVals = fontSize.split("px");
            fontSize = fontSizeVals[0];
        }
        //  color 以及 font-size 保证 fallback
        Editable temp = applyForegroundColor(color, start, end, ed);
        if (!TextUtils.isEmpty(fontSize)) {
            int size = 16;
            try {
                size = Integer.parseInt(fontSize);
            } catch (NumberFormatException e) {
                // keep the default size
            }
            temp.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(size)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        applyFontWeight(fontWeight, start, end, temp);
        // fontFamily字体设置
        applyFontFamily(fontFamily, start, end, temp);

    }

    /**
     * Only two family names are recognised, each loading an .otf asset through the app context;
     * any other value is ignored, and a new Typeface is created from the asset on every call.
     */
    private void applyFontFamily(String fontFamilyParam, int start, int end, Editable editable) {
        if (!TextUtils.isEmpty(fontFamilyParam)) {
            switch (fontFamilyParam) {
                case "DIN-Bold":
                    //数字字体
                    Typeface typefaceDin = Typeface.createFromAsset(ContextHolder.getAppContext().getAssets(), "NumberBold.otf");
                    editable.setSpan(new CustomTypefaceSpan("", typefaceDin), start, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case "Avenir-Heavy":
                    Typeface typefaceMedium = Typeface.createFromAsset(ContextHolder.getAppContext().getAssets(), "AvenirLTStd-Heavy.otf");
                    editable.setSpan(new CustomTypefaceSpan("", typefaceMedium), start, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only "normal" and "bold" match exactly; other weights such as "600" set no span.
     */
    private void applyFontWeight(String fontWeight, int start, int end, Editable editable) {
        if (!TextUtils.isEmpty(fontWeight)) {
            switch (fontWeight) {
                case "normal":
                    editable.setSpan(new StyleSpan(Typeface.NORMAL), start, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case "bold":
                    editable.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Uses the same color rules as applySpanInfo and returns the Editable it was given, so the
     * caller keeps setting spans on it.
     */
    private Editable applyForegroundColor(String color, int start, int end, Editable ed) {
        if (!TextUtils.isEmpty(color) && color.startsWith("@")) {
            int idColor = Resources.getSystem().getIdentifier(color.substring(1), "color", "android");
            if (idColor != 0) {
                ed.setSpan(new ForegroundColorSpan(Resources.getSystem().getColor(idColor)), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else if (!TextUtils.isEmpty(color) && !color.startsWith("@")) {
            try {
                int fontColor = Color.parseColor(color);
                ed.setSpan(new ForegroundColorSpan(fontColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                applyFallbackColor(start, end, ed);
            }
        }
        return ed;
    }

    /**
     * TypefaceSpan variant that draws with a supplied Typeface object rather than looking one up
     * by family name; the family string is only passed to the base class.
     */
    public static class CustomTypefaceSpan extends TypefaceSpan {

        private final Typeface typeface;

        public CustomTypefaceSpan(String family, Typeface type) {
            super(family);
            typeface = type;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            applyTypeface(ds, typeface);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyTypeface(paint, typeface);
        }

        /**
         * Styles the paint's current typeface asks for but tf lacks are simulated: with a bold old
         * typeface and a normal tf, newStyle is BOLD & ~NORMAL = BOLD, so fake bold is turned on,
         * and a missing italic skews text by -0.25.
         */
        private static void applyTypeface(Paint paint, Typeface tf) {
            Typeface old = paint.getTypeface();
            int oldStyle = old == null ? 0 : old.getStyle();
            int newStyle = oldStyle & ~tf.getStyle();
            if ((newStyle & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }
            if ((newStyle & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.25f);
            }
            paint.setTypeface(tf);
        }

    }

}
