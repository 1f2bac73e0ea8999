/*
 * Stand-in for Google Maps' SupportMapFragment (play-services-maps), which needs the Google Play
 * services app: a fragment whose map is ready at once (the callback comes on the main thread as soon
 * as it runs). It shows the markers as plain views placed around the camera's centre (no map tiles);
 * a click on a marker's view and a tap on the map go to the map's listeners.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapView(inflater.getContext(), map);
    }

    /** The markers as views, at their place seen from the camera. */
    static class MapView extends FrameLayout {
        private final GoogleMap map;
        private final int pin;

        MapView(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            pin = Math.round(24 * context.getResources().getDisplayMetrics().density);
            setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xE0));
            map.onChange = this::redraw;
            redraw();
        }

        private void redraw() {
            removeAllViews();
            for (Marker marker : map.markers) {
                ImageView view = new ImageView(getContext());
                view.setTag(marker);
                if (marker.getIcon() != null) {
                    view.setImageBitmap(marker.getIcon());
                } else {
                    view.setBackgroundColor(Color.RED);
                }
                view.setOnClickListener(v -> map.click(marker));
                addView(view, new LayoutParams(pin, pin));
            }
            requestLayout();
        }

        /** Pixels per degree at the camera's zoom (256 pixels show the whole world at zoom 0). */
        private double scale() {
            return 256 * Math.pow(2, map.zoom) * getResources().getDisplayMetrics().density / 360;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            double scale = scale();
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                LatLng position = ((Marker) view.getTag()).getPosition();
                int x = (int) Math.round(getWidth() / 2.0 + (position.longitude - map.target.longitude) * scale);
                int y = (int) Math.round(getHeight() / 2.0 - (position.latitude - map.target.latitude) * scale);
                view.layout(x - pin / 2, y - pin, x + pin / 2, y);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                double scale = scale();
                map.tap(new LatLng(map.target.latitude - (event.getY() - getHeight() / 2.0) / scale,
                        map.target.longitude + (event.getX() - getWidth() / 2.0) / scale));
            }
            return true;
        }
    }
}
