/*
 * Receives a replacement list of Explorable items for a list display.
 */
package actions;

import com.obretia.ride_allinone.model.Explorable;

import java.util.List;

public interface ExplorableListListener {
	void updateItems(List<Explorable> items);
}
