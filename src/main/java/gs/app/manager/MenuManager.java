/*
 * Sizes an activity's main and sliding menu panels from the screen's pixel size and fills the
 * activity's menu list with an adapter chosen by a tag. setMenu must be called after the
 * activity's layout holding these ids is set, and before the getters, which return the views and
 * adapters it stored. The tag picks one of three layouts: home or sticker, paint, or any other.
 */
package gs.app.manager;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.ListView;
import android.widget.RelativeLayout;

import gs.app.adapter.BrushSizeAdapter;
import gs.app.adapter.MenuAdapter;
import gs.photo.editor.R;

import java.util.ArrayList;

public class MenuManager {

	private Activity activity;
	private RelativeLayout menuPanel, slidingPanel;
	private RelativeLayout.LayoutParams menuPanelParameters, slidingPanelParameters;
	private RelativeLayout headerPanel;
	private RelativeLayout.LayoutParams headerPanelParameters;
	private RelativeLayout slidingPanel_hats;
	private RelativeLayout.LayoutParams slidingPanel_hats_Parameters;
	private MenuAdapter menu_adapter;
	private BrushSizeAdapter size_adapter;
	private DisplayMetrics metrics;
	private ListView menuList = null;
	/**
	 * setMenu sets this to widthPixels times zero, so getPanelWidth returns 0 after any call.
	 */
	private int panelWidth;

	/****************************************** Constructor ************************************************/

	public MenuManager(Activity activity) {

		this.activity = activity;
	}
	
	public BrushSizeAdapter getSize_adapter() {
		return size_adapter;
	}

	public void setSize_adapter(BrushSizeAdapter size_adapter) {
		this.size_adapter = size_adapter;
	}

	/**
	 * tag must be non-null, since it is compared with equals; slidingPanel_hats is looked up only
	 * for home and sticker, so getSlidingPanel_hats returns null after other tags unless an
	 * earlier call set it.
	 */
	public void setMenu(ArrayList<String> menu_items, String tag) {
		
		metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		panelWidth = (int) ((metrics.widthPixels) * 0);
		if(tag.equals("home")||tag.equals("sticker"))
		{
		
		
			menuPanel = (RelativeLayout) activity.findViewById(R.id.mainPanel);
			menuPanelParameters = (RelativeLayout.LayoutParams) menuPanel.getLayoutParams();
			menuPanelParameters.width = (int) ((metrics.widthPixels) * 1.0);
			menuPanel.setLayoutParams(menuPanelParameters);
	
			slidingPanel = (RelativeLayout) activity.findViewById(R.id.slidingPanel);
			slidingPanelParameters = (RelativeLayout.LayoutParams) slidingPanel.getLayoutParams();
			slidingPanelParameters.width = metrics.widthPixels;
			slidingPanel.setLayoutParams(slidingPanelParameters);
			
			slidingPanel_hats = (RelativeLayout) activity.findViewById(R.id.slidingPanel_hats);
			slidingPanel_hats_Parameters = (RelativeLayout.LayoutParams) slidingPanel_hats.getLayoutParams();
			slidingPanel_hats_Parameters.width = metrics.widthPixels;
			slidingPanel_hats.setLayoutParams(slidingPanel_hats_Parameters);
			
			
		}
		else if(tag.equals("paint"))
		{
			// The brush-size panel is 15 percent of the screen width, capped at 220 pixels: 1080
			// pixels wide gives 162, while 1600 gives 240 and is capped to 220.
			int size =  (int) (metrics.widthPixels*0.15);
			if(size>220)
			{
				size=220;
			}
			
			menuPanel = (RelativeLayout) activity.findViewById(R.id.mainPanel);
			menuPanelParameters = (RelativeLayout.LayoutParams) menuPanel.getLayoutParams();
			menuPanelParameters.width = (int) ((metrics.widthPixels) * 1.0);
			menuPanel.setLayoutParams(menuPanelParameters);
			
			// In this branch slidingPanel refers to the size panel, so getSlidingPanel returns it
			// rather than the usual sliding panel.
			slidingPanel = (RelativeLayout) activity.findViewById(R.id.slidingPanel_size);
			slidingPanelParameters = (RelativeLayout.LayoutParams) slidingPanel.getLayoutParams();
			slidingPanelParameters.width = size;
			slidingPanel.setLayoutParams(slidingPanelParameters);
		}
		else
		{
			menuPanel = (RelativeLayout) activity.findViewById(R.id.mainPanel);
			menuPanelParameters = (RelativeLayout.LayoutParams) menuPanel.getLayoutParams();
			menuPanelParameters.width = (int) ((metrics.widthPixels) * 1.0);
			menuPanel.setLayoutParams(menuPanelParameters);
			
			slidingPanel = (RelativeLayout) activity.findViewById(R.id.slidingPanel);
			slidingPanelParameters = (RelativeLayout.LayoutParams) slidingPanel.getLayoutParams();
			// Any other tag gets a panel of 40 percent width and 65 percent height, for example
			// 432 by 1248 on a 1080 by 1920 screen.
			slidingPanelParameters.width = (int) ((metrics.widthPixels ) * 0.40);
			slidingPanelParameters.height = (int) ((metrics.heightPixels ) * 0.65);
			slidingPanel.setLayoutParams(slidingPanelParameters);
		}

		
		menuList = (ListView) activity.findViewById(R.id.list);
		// Only the paint tag gets a BrushSizeAdapter, which is stored for getSize_adapter; every
		// other tag gets a MenuAdapter, and both take the same text view id and items.
		if(tag.equals("paint"))
		{
			 size_adapter = new BrushSizeAdapter(activity, R.id.menu_content_textView, menu_items, tag);
			menuList.setAdapter(size_adapter);
		}
		else
		{
			menu_adapter = new MenuAdapter(activity, R.id.menu_content_textView, menu_items, tag);
			menuList.setAdapter(menu_adapter);
		}
		
	}

	public RelativeLayout getMenuPanel() {
		return menuPanel;
	}

	public RelativeLayout getSlidingPanel() {
		return slidingPanel;
	}

	public RelativeLayout getSlidingPanel_hats() {
		return slidingPanel_hats;
	}

	public RelativeLayout getHeaderPanel() {
		return headerPanel;
	}

	public int getPanelWidth() {
		return panelWidth;
	}

	public ListView getMenuListView() {
		return menuList;
	}
}
