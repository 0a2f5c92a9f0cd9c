package tab

import android.net.Uri
import com.cylavik.android.sellcar.R
import com.torsavex.awesome.network.EnvironmentConfig

/**
 * The main screen's tabs: name, title, icon and the page each one shows.
 */
object MainTabConfig {

    class Tab(val name: String, val title: String, val icon: Int, val path: String)

    private val tabs = listOf(
        Tab("sell", "卖车", R.drawable.ic_tab_sell, "/v2/home"),
        Tab("message", "消息", R.drawable.ic_tab_message, "/v2/message"),
        Tab("mine", "我的", R.drawable.ic_tab_mine, "/v2/mine")
    )

    /** The chat list is the message tab's page. */
    private const val CHAT_TAB = 1

    private fun host(): String = when (EnvironmentConfig.currentEnvironment) {
        EnvironmentConfig.Environment.TEST, EnvironmentConfig.Environment.STUB -> "https://sell-test.company.example"
        EnvironmentConfig.Environment.SIM -> "https://sell-preview.company.example"
        else -> "https://sell.company.example"
    }

    fun getTabs(): List<Tab> = tabs

    fun getTitle(index: Int): String = tabs[index].title

    fun getIcon(index: Int): Int = tabs[index].icon

    fun getUrl(index: Int): String = host() + tabs[index].path

    /** The tab of a name, or of an index given as text; -1 for neither. */
    fun indexOf(name: String?): Int {
        val byName = tabs.indexOfFirst { it.name == name }
        if (byName >= 0) {
            return byName
        }
        val index = name?.toIntOrNull() ?: return -1
        return if (index in tabs.indices) index else -1
    }

    fun isChatPage(url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }
        val path = Uri.parse(url).path ?: return false
        return path.startsWith(tabs[CHAT_TAB].path)
    }
}
