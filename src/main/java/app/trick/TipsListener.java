/*
 * Callback through which a listener receives one page of tips with paging, count and sport
 * details.
 */
package app.trick;

import com.obretia.ride_allinone.model.Tip;

public interface TipsListener {
    void onTipsReceived(int page, String term1, int pages, String term2, int count, String term3, Tip[] tips, int trickCount, String trickCountStr, String sportName);
}
