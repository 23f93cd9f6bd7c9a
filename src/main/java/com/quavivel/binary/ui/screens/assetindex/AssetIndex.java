/*
 * Shows one group of markets from the database as a sectioned list and opens a market's page in
 * the web view when a row is tapped. The click listener handles two cases: a click forwarded by
 * the caller with the id R.id.assetIndex loads the group at that position into the section list.
 * Any other click is taken as a tap on a market row, whose id is looked up by its displayed name.
 * getAssetListAtPosition records whether a group has section headers and hasHeader reads that
 * record, so the load must come first for a position. onBackPressed leaves the web view for the
 * header list.
 */
package com.quavivel.binary.ui.screens.assetindex;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.foound.widget.AmazingListView;
import com.quavivel.R;
import com.quavivel.binary.data.db.BinaryDBManager;
import com.quavivel.binary.data.opportunities.LTMarket;
import com.quavivel.binary.ui.BinaryApp;
import com.quavivel.binary.ui.adapter.SectionAdapter;
import com.quavivel.binary.ui.screens.MainWindow;
import com.quavivel.common.ui.LibraDefinitions;

import java.lang.ref.WeakReference;
import java.util.List;

public class AssetIndex implements AdapterView.OnItemClickListener {

	protected WeakReference<MainWindow> myActivity;
	private AmazingListView mSectionList;
	private String[] mAssets;
	/**
	 * One flag per entry of mAssets, parallel by index; each stays false until
	 * getAssetListAtPosition has run for that position.
	 */
	private boolean hasHeaders[];

	public AssetIndex(MainWindow activity, String[] assets) {
		myActivity = new WeakReference<MainWindow>(activity);
		mAssets = assets;
		hasHeaders = new boolean[mAssets.length];
		mSectionList = (AmazingListView) activity.findViewById(R.id.lsComposer);
		mSectionList.setOnItemClickListener(this);
	}

	public List<Pair<String, List<LTMarket>>> getAssetListAtPosition(int pos) {
		List<Pair<String, List<LTMarket>>> res = ((BinaryDBManager) BinaryApp
				.getInstance().getDBManager())
				.getMarketListAtSpecificGroup(mAssets[pos]);
		// A group whose first pair is titled with the marker "__MultichooserDefaultString__" is
		// shown flat; any other first title means the markets are split into titled sections.
		if(res.get(0).first.equals("__MultichooserDefaultString__"))
			hasHeaders[pos] = false;
		else
			hasHeaders[pos] = true;
		return res;
	}

	public boolean hasHeader(int pos) {
		return hasHeaders[pos];
	}

	public String[] getAssetIndexMenu() {
		return mAssets;
	}

	public int getAssetId(View v) {
		TextView tv = (TextView) v.findViewById(R.id.lName);
		return ((BinaryDBManager)BinaryApp.getInstance().getDBManager()).getMarketID(tv.getText().toString());
	}

	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
		MainWindow act = myActivity.get();
		// The sentinel id R.id.assetIndex arrives only when the caller forwards its own click;
		// taps on rows of the section list, which registers this object as its listener, take the
		// else branch.
		if (id == R.id.assetIndex) {
			List<Pair<String, List<LTMarket>>> res = getAssetListAtPosition(pos);
			SectionAdapter secadapter = new SectionAdapter(act, res,
					hasHeader(pos));
			// A pinned header is inflated only for sectioned groups; setting null otherwise clears
			// a header left over from a group shown before.
			if (hasHeader(pos)) {
				View header = LayoutInflater.from(act).inflate(
						R.layout.list_section, mSectionList, false);
				mSectionList.setPinnedHeaderView(header);
			} else
				mSectionList.setPinnedHeaderView(null);

			mSectionList.setAdapter(secadapter);
			mSectionList.startLayoutAnimation();
		} else {
			int assetId = getAssetId(view);
			String currentLang = LibraDefinitions.LTSkinIdString[LibraDefinitions.mSkinId];
			String liveFeedServer = act.getString(R.string.LiveFeedServer);
			// The page address fills the R.string.HTML format with server, port, the current
			// skin's language code, the "Asset_index/" path and the market id as text; for
			// example, id 12 is passed as "12".
			String htmlPrefix = act.getString(R.string.HTML, liveFeedServer,
					act.getString(R.string.HTTPPort), currentLang,
					"Asset_index/", assetId + "");
			act.loadWebView(htmlPrefix);
		}
	}

	public boolean onBackPressed() {
		MainWindow act = myActivity.get();
		boolean handled;
		// Returns true only when it has turned the web view back into the header list; false tells
		// the caller the asset index itself should close.
		if (act.getDisplayedChild() == MainWindow.WEB_VIEW) {
			act.setDisplayedChild(MainWindow.HEADER_LIST);
			handled = true;
		} else {
			handled = false;
		}
		return handled;
	}
}
