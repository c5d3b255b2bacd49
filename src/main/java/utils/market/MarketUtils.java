/*
 * Opens an app's store page in the first installed store from a comma-separated list.
 */
package utils.market;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.blankj.utilcode.util.AppUtils;

public class MarketUtils {
    private static final MarketUtils instance = new MarketUtils();

    private MarketUtils() {
    }

    public static MarketUtils getInstance() {
        return instance;
    }

    /**
     * 在 markets（逗号分隔的应用市场包名）中第一个已安装的市场打开 pkgname 的详情页
     *
     * @return 没有已安装的市场时返回 false
     */
    public boolean launchMarket(Activity activity, String pkgname, String markets) {
        for (String market : markets.split(",")) {
            // Entries are trimmed and empty ones are skipped, so "a, ,b" checks a and then b.
            market = market.trim();
            if (!market.isEmpty() && AppUtils.isAppInstalled(market)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgname));
                // Pinning the package sends the market link to that store only, with no chooser.
                intent.setPackage(market);
                activity.startActivity(intent);
                return true;
            }
        }
        return false;
    }
}
