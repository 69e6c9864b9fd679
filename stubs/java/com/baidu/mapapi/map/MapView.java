// Stand-in for the Baidu map SDK's MapView (the real one is a native renderer): a FrameLayout
// that builds its children in a fixed order - 0 the map surface, 1 the logo, 2 the zoom
// controls (whose buttons zoom the map) - and owns one BaiduMap. The lifecycle calls have no
// renderer to drive and do nothing.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap();
    private final LinearLayout zoomControls;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View surface = new View(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surface.setBackgroundColor(0xFFE3EEDA); // a plain map-coloured area: nothing is rendered

        ImageView logo = new ImageView(context);
        logo.setContentDescription("map logo");
        addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START));

        zoomControls = new LinearLayout(context);
        zoomControls.setOrientation(LinearLayout.VERTICAL);
        Button zoomIn = new Button(context);
        zoomIn.setText("+");
        zoomIn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.animateMapStatus(MapStatusUpdateFactory.zoomIn());
            }
        });
        Button zoomOut = new Button(context);
        zoomOut.setText("-");
        zoomOut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.animateMapStatus(MapStatusUpdateFactory.zoomOut());
            }
        });
        zoomControls.addView(zoomIn);
        zoomControls.addView(zoomOut);
        addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        zoomControls.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
