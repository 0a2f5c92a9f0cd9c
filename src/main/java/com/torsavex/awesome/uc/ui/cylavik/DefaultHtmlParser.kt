package com.torsavex.awesome.uc.ui.cylavik

import android.text.Html
import android.widget.TextView

/**
 * Shows HTML text in a TextView as styled text; null shows nothing.
 */
class DefaultHtmlParser : DefaultUiComponent.HtmlTextParser {
    override fun parseHtml(textView: TextView, htmlText: String?) {
        textView.text = Html.fromHtml(htmlText ?: "", Html.FROM_HTML_MODE_LEGACY)
    }
}
