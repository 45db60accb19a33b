/*
 * Stand-in for Google Play services' map renderer: the device program that play-services-maps hands
 * its work to. These machines have no Play services, so SupportMapFragment.getMapAsync never calls
 * back. install() sets a creator into play-services-maps' own slot for it (zzcc.zzc), as a device with
 * Play services would have it, before the app starts; the app keeps using the real GoogleMap, Marker,
 * TileOverlay... classes. The library's delegate interfaces are implemented with java.lang.reflect.Proxy,
 * and only the delegate methods the app and android-maps-utils call do something:
 * markers (position, title, snippet, icon, visibility, z-index), tile overlays (tiles asked from each
 * TileProvider for what the view shows at the camera's zoom), polygons, the camera (a
 * Web-Mercator projection over the view's size; camera-idle after each move), the map type and the
 * marker-click and camera-idle listeners. MapView draws the map type's ground colour, the
 * tiles, the shapes and each visible marker's icon; a tap on an icon reaches the OnMarkerClickListener.
 */
package playservicesmaps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzah;
import com.google.android.gms.internal.maps.zzam;
import com.google.android.gms.internal.maps.zzau;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.zzat;
import com.google.android.gms.maps.internal.zzav;
import com.google.android.gms.maps.internal.zzcc;
import com.google.android.gms.maps.internal.zzf;
import com.google.android.gms.maps.internal.zzp;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PlayServicesMaps {

    /** One delegate method call: the proxy called, the method's name and its arguments. */
    private interface Calls {
        Object call(Object self, String method, Object[] args) throws Exception;
    }

    /** A CameraUpdate: the new camera from the current one. */
    private interface Move {
        CameraPosition apply(CameraPosition from);
    }

    private static final ExecutorService TILE_LOADER = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "map-tiles");
        t.setDaemon(true);
        return t;
    });

    private static final Set<MapState> MAPS = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private PlayServicesMaps() {
    }

    /** What a user sees: the title and icon of each visible marker of the maps on screen. */
    public static Map<String, Bitmap> markerIcons() {
        Map<String, Bitmap> icons = new LinkedHashMap<>();
        for (MapState map : new ArrayList<>(MAPS)) {
            if (map.view == null || !map.view.isShown()) continue;
            for (Marker marker : map.markers) {
                if (marker.visible) icons.put(marker.title, marker.icon);
            }
        }
        return icons;
    }

    /** Puts the creator where play-services-maps looks for Play services; the maps of an earlier start are gone. */
    public static void install() {
        MAPS.clear();
        try {
            Field creator = zzcc.class.getDeclaredField("zzc");
            creator.setAccessible(true);
            creator.set(null, proxy(zzf.class, (self, method, args) -> {
                switch (method) {
                    case "zzd": return 1; // the legacy renderer
                    case "zze": return proxy(ICameraUpdateFactoryDelegate.class, PlayServicesMaps::cameraUpdate);
                    case "zzj": return proxy(zzi.class, PlayServicesMaps::bitmapDescriptor);
                    case "zzf": return new MapState().fragmentDelegate;
                    default: return null;
                }
            }));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Calls calls) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            Object[] a = args == null ? new Object[0] : args;
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "hashCode": return System.identityHashCode(self);
                    case "equals": return self == a[0];
                    default: return type.getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(self));
                }
            }
            Object result = calls.call(self, method.getName(), a);
            Class<?> r = method.getReturnType();
            if (result != null || !r.isPrimitive() || r == void.class) return result;
            if (r == boolean.class) return false;
            return r == float.class ? (Object) 0f : (Object) 0;
        });
    }

    private static Object cameraUpdate(Object self, String method, Object[] a) {
        Move move;
        switch (method) {
            case "newLatLngZoom":
                move = from -> new CameraPosition((LatLng) a[0], (Float) a[1], from.tilt, from.bearing);
                break;
            default:
                // Only newLatLngZoom updates are built here; every other CameraUpdateFactory
                // method throws UnsupportedOperationException, where Google Maps also offers moves
                // such as zoomTo, newLatLng and newLatLngBounds.
                throw new UnsupportedOperationException("CameraUpdateFactory." + method + " is not in the stand-in");
        }
        return ObjectWrapper.wrap(move);
    }

    private static Object bitmapDescriptor(Object self, String method, Object[] a) {
        // Only bitmaps become descriptors in this stub; other BitmapDescriptorFactory methods,
        // such as fromResource or defaultMarker, throw UnsupportedOperationException instead of
        // giving an icon.
        if (method.equals("zzg")) return ObjectWrapper.wrap(a[0]); // fromBitmap
        throw new UnsupportedOperationException("BitmapDescriptorFactory." + method + " is not in the stand-in");
    }

    private static float density() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    // ---------------------------------------------------------------- one map

    private static final class Marker {
        LatLng position;
        String title, snippet;
        Bitmap icon;
        float anchorU, anchorV, zIndex;
        boolean visible;
        zzah delegate;
    }

    private static final class Shape {
        List<LatLng> points;
        int fillColor, strokeColor;
        float strokeWidth;
        boolean visible;
    }

    private static final class Overlay {
        TileProvider provider;
        boolean visible;
        final Map<String, Bitmap> tiles = new ConcurrentHashMap<>();
        final Set<String> requested = ConcurrentHashMap.newKeySet();
    }

    private static final class MapState {
        final List<Marker> markers = new CopyOnWriteArrayList<>();
        final List<Shape> shapes = new CopyOnWriteArrayList<>();
        final List<Overlay> overlays = new CopyOnWriteArrayList<>();
        final Handler main = new Handler(Looper.getMainLooper());
        volatile CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
        int mapType = 1;
        zzav onMarkerClick;
        zzp onCameraIdle;
        MapView view;
        final IGoogleMapDelegate map = proxy(IGoogleMapDelegate.class, this::map);
        final IMapFragmentDelegate fragmentDelegate = proxy(IMapFragmentDelegate.class, this::fragment);

        MapState() {
            MAPS.add(this);
        }

        private Object fragment(Object self, String method, Object[] a) throws Exception {
            switch (method) {
                case "onCreateView":
                    view = new MapView(((LayoutInflater) ObjectWrapper.unwrap((IObjectWrapper) a[0])).getContext(), this);
                    return ObjectWrapper.wrap(view);
                case "getMapAsync":
                    main.post(() -> {
                        try {
                            ((zzat) a[0]).zzb(map);
                        } catch (android.os.RemoteException e) {
                            throw new IllegalStateException(e);
                        }
                    });
                    return null;
                default: return null;
            }
        }

        private Object map(Object self, String method, Object[] a) {
            switch (method) {
                case "getCameraPosition": return camera;
                case "moveCamera":
                    camera = ((Move) ObjectWrapper.unwrap((IObjectWrapper) a[0])).apply(camera);
                    changed();
                    return null;
                case "getProjection": return projection(camera, view == null ? 0 : view.getWidth(), view == null ? 0 : view.getHeight());
                case "getMapType": return mapType;
                case "setMapType":
                    mapType = (Integer) a[0];
                    invalidate();
                    return null;
                case "addMarker": return addMarker((MarkerOptions) a[0]);
                case "addTileOverlay": return addOverlay((TileOverlayOptions) a[0]);
                case "addPolygon": return addShape((PolygonOptions) a[0]);
                case "setOnMarkerClickListener": onMarkerClick = (zzav) a[0]; return null;
                case "setOnCameraIdleListener": onCameraIdle = (zzp) a[0]; return null;
                // Any other GoogleMap delegate call does nothing and answers null, false or zero:
                // clear() leaves every marker in place and animateCamera leaves the camera where
                // it is, unlike Google Maps, which clears the map or moves the camera.
                default: return null;
            }
        }

        /** A move ends at once: the view redraws and camera-idle follows. */
        void changed() {
            invalidate();
            main.post(() -> {
                if (onCameraIdle != null) {
                    try {
                        onCameraIdle.zzb();
                    } catch (android.os.RemoteException e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
        }

        /** The view redraws, and asks for the tiles it now shows. */
        void invalidate() {
            if (view != null) {
                view.postInvalidate();
                main.post(view::requestTiles);
            }
        }

        private zzah addMarker(MarkerOptions o) {
            Marker m = new Marker();
            m.position = o.getPosition();
            m.title = o.getTitle();
            m.snippet = o.getSnippet();
            m.icon = (Bitmap) ObjectWrapper.unwrap(o.getIcon().zza());
            m.anchorU = o.getAnchorU();
            m.anchorV = o.getAnchorV();
            m.zIndex = o.getZIndex();
            m.visible = o.isVisible();
            m.delegate = proxy(zzah.class, (self, method, a) -> {
                switch (method) {
                    case "zzj": return m.position;
                    case "zzw": m.position = (LatLng) a[0]; break;
                    case "zzm": return m.title;
                    case "zzA": m.title = (String) a[0]; return null;
                    case "zzl": return m.snippet;
                    case "zzy": m.snippet = (String) a[0]; return null;
                    case "zzt": m.icon = (Bitmap) ObjectWrapper.unwrap((IObjectWrapper) a[0]); break;
                    case "zzB": m.visible = (Boolean) a[0]; break;
                    case "zzC": m.zIndex = (Float) a[0]; break;
                    case "zzg": return System.identityHashCode(self);
                    case "zzE": return self == a[0];
                    case "zzo": markers.remove(m); break;
                    // Other marker calls, such as alpha, rotation, anchor or info-window ones, end
                    // here and change nothing, while Google Maps applies them.
                    default: return null;
                }
                invalidate();
                return null;
            });
            markers.add(m);
            invalidate();
            return m.delegate;
        }

        private zzau addOverlay(TileOverlayOptions o) {
            Overlay overlay = new Overlay();
            overlay.provider = o.getTileProvider();
            overlay.visible = o.isVisible();
            overlays.add(overlay);
            invalidate();
            return proxy(zzau.class, (self, method, a) -> {
                switch (method) {
                    case "zzh": // clearTileCache
                        overlay.requested.clear();
                        overlay.tiles.clear();
                        break;
                    case "zzi": // remove
                        overlays.remove(overlay);
                        break;
                    // Clearing and removing are the only tile-overlay calls acted on; visibility,
                    // z-index and transparency changes are ignored, and overlays are drawn in the
                    // order added rather than by z-index as in Google Maps.
                    default: return null;
                }
                invalidate();
                return null;
            });
        }

        private zzam addShape(PolygonOptions o) {
            Shape s = new Shape();
            // Only the outline points, colours, stroke width and visibility are taken, so holes,
            // geodesic edges and z-index are not drawn as Google Maps would, and later polygon
            // setters other than remove change nothing.
            s.points = new ArrayList<>(o.getPoints());
            s.fillColor = o.getFillColor();
            s.strokeColor = o.getStrokeColor();
            s.strokeWidth = o.getStrokeWidth();
            s.visible = o.isVisible();
            shapes.add(s);
            invalidate();
            return proxy(zzam.class, (self, method, a) -> {
                // Polygon.remove()
                if (method.equals("zzo")) {
                    shapes.remove(s);
                    invalidate();
                }
                return null;
            });
        }
    }

    // ---------------------------------------------------------------- projection

    /** Web Mercator: the world is 256 dp square at zoom 0, doubling with each zoom level. */
    private static final class Mercator {
        final double world, centerX, centerY, width, height;

        Mercator(CameraPosition camera, int width, int height) {
            world = 256 * density() * Math.pow(2, camera.zoom);
            centerX = x(camera.target.longitude);
            centerY = y(camera.target.latitude);
            this.width = width;
            this.height = height;
        }

        double x(double longitude) {
            return (longitude + 180) / 360 * world;
        }

        double y(double latitude) {
            double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
            return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        }

        float screenX(LatLng p) {
            return (float) (x(p.longitude) - centerX + width / 2);
        }

        float screenY(LatLng p) {
            return (float) (y(p.latitude) - centerY + height / 2);
        }

        LatLng latLng(double sx, double sy) {
            double x = sx - width / 2 + centerX, y = sy - height / 2 + centerY;
            double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
            return new LatLng(lat, x / world * 360 - 180);
        }
    }

    private static IProjectionDelegate projection(CameraPosition camera, int width, int height) {
        // The camera's tilt and bearing play no part in this projection, so a tilted or rotated
        // camera still converts and draws as if looking straight down with north up, unlike Google
        // Maps.
        Mercator m = new Mercator(camera, width, height);
        return proxy(IProjectionDelegate.class, (self, method, a) -> {
            switch (method) {
                case "toScreenLocation":
                    LatLng p = (LatLng) a[0];
                    return ObjectWrapper.wrap(new Point(Math.round(m.screenX(p)), Math.round(m.screenY(p))));
                case "getVisibleRegion":
                    LatLng nearLeft = m.latLng(0, height), nearRight = m.latLng(width, height);
                    LatLng farLeft = m.latLng(0, 0), farRight = m.latLng(width, 0);
                    return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
                // fromScreenLocation falls here and answers null, where Google Maps converts a
                // screen point back to a LatLng.
                default: return null;
            }
        });
    }

    // ---------------------------------------------------------------- the view

    /** The map's view: ground colour of the map type, tiles, shapes, then the markers' icons. */
    private static final class MapView extends View {
        /** Ground colours of MAP_TYPE_NONE, NORMAL, SATELLITE, TERRAIN, HYBRID. */
        private static final int[] GROUND = {0xFFF5F5F5, 0xFFF2EFE9, 0xFF3B4A36, 0xFFE3E8CF, 0xFF45523F};
        private final MapState state;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context, MapState state) {
            super(context);
            this.state = state;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            state.changed();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int type = state.mapType;
            // Each map type is only a flat colour in this stub; Google Maps draws roads, imagery
            // or relief for the normal, satellite, terrain and hybrid types.
            canvas.drawColor(GROUND[type >= 0 && type < GROUND.length ? type : 1]);
            CameraPosition camera = state.camera;
            Mercator m = new Mercator(camera, getWidth(), getHeight());
            for (Overlay overlay : state.overlays) {
                if (overlay.visible) drawTiles(canvas, overlay, m);
            }
            for (Shape s : state.shapes) {
                if (!s.visible || s.points.isEmpty()) continue;
                Path path = new Path();
                for (int i = 0; i < s.points.size(); i++) {
                    LatLng p = s.points.get(i);
                    if (i == 0) path.moveTo(m.screenX(p), m.screenY(p));
                    else path.lineTo(m.screenX(p), m.screenY(p));
                }
                path.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(s.fillColor);
                canvas.drawPath(path, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(s.strokeColor);
                paint.setStrokeWidth(s.strokeWidth);
                canvas.drawPath(path, paint);
            }
            List<Marker> markers = new ArrayList<>(state.markers);
            markers.sort((a, b) -> Float.compare(a.zIndex, b.zIndex));
            for (Marker marker : markers) {
                if (marker.visible) {
                    RectF r = bounds(marker, m);
                    canvas.drawBitmap(marker.icon, r.left, r.top, null);
                }
            }
        }

        private RectF bounds(Marker marker, Mercator m) {
            float left = m.screenX(marker.position) - marker.anchorU * marker.icon.getWidth();
            float top = m.screenY(marker.position) - marker.anchorV * marker.icon.getHeight();
            return new RectF(left, top, left + marker.icon.getWidth(), top + marker.icon.getHeight());
        }

        /** The tiles the view shows, at the zoom nearest the camera's: {zoom, x, y, column on screen, row on screen}. */
        private List<int[]> visibleTiles(Mercator m) {
            List<int[]> tiles = new ArrayList<>();
            int z = Math.max(0, Math.min(22, Math.round(state.camera.zoom)));
            int count = 1 << z;
            double size = m.world / count, left = m.centerX - getWidth() / 2.0, top = m.centerY - getHeight() / 2.0;
            int x0 = (int) Math.floor(left / size), x1 = (int) Math.floor((left + getWidth()) / size);
            int y0 = Math.max(0, (int) Math.floor(top / size)), y1 = Math.min(count - 1, (int) Math.floor((top + getHeight()) / size));
            for (int x = x0; x <= x1 && getWidth() > 0; x++) {
                for (int y = y0; y <= y1; y++) {
                    tiles.add(new int[]{z, Math.floorMod(x, count), y, x, y});
                }
            }
            return tiles;
        }

        private void drawTiles(Canvas canvas, Overlay overlay, Mercator m) {
            for (int[] t : visibleTiles(m)) {
                Bitmap tile = overlay.tiles.get(t[0] + "/" + t[1] + "/" + t[2]);
                if (tile != null) {
                    double size = m.world / (1 << t[0]);
                    float left = (float) (t[3] * size - m.centerX + getWidth() / 2.0), top = (float) (t[4] * size - m.centerY + getHeight() / 2.0);
                    canvas.drawBitmap(tile, null, new RectF(left, top, (float) (left + size), (float) (top + size)), null);
                }
            }
        }

        /** Asks each visible overlay's provider, off the main thread, for the shown tiles it has not given yet. */
        void requestTiles() {
            Mercator m = new Mercator(state.camera, getWidth(), getHeight());
            for (Overlay overlay : state.overlays) {
                for (int[] t : overlay.visible ? visibleTiles(m) : new ArrayList<int[]>()) {
                    String key = t[0] + "/" + t[1] + "/" + t[2];
                    if (!overlay.requested.add(key)) continue;
                    TILE_LOADER.execute(() -> {
                        Tile tile = overlay.provider == null ? null : overlay.provider.getTile(t[1], t[2], t[0]);
                        Bitmap bitmap = tile == null || tile.data == null ? null : BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
                        if (bitmap != null && overlay.requested.contains(key)) {
                            overlay.tiles.put(key, bitmap);
                            postInvalidate();
                        }
                    });
                }
            }
        }

        /** A tap on a marker's icon goes to the marker-click listener. */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only a lifted finger is looked at, so drags and pinches neither pan nor zoom the
            // camera, unlike Google Maps.
            if (event.getAction() != MotionEvent.ACTION_UP) return true;
            Mercator m = new Mercator(state.camera, getWidth(), getHeight());
            List<Marker> markers = new ArrayList<>(state.markers);
            markers.sort((a, b) -> Float.compare(b.zIndex, a.zIndex));
            try {
                for (Marker marker : markers) {
                    if (marker.visible && bounds(marker, m).contains(event.getX(), event.getY())) {
                        // The listener's answer is ignored: Google Maps, when the listener returns
                        // false, centres the camera on the marker and opens its info window, and
                        // this stub does neither.
                        if (state.onMarkerClick != null) state.onMarkerClick.zzb(marker.delegate);
                        return true;
                    }
                }
            } catch (android.os.RemoteException e) {
                throw new IllegalStateException(e);
            }
            return true;
        }
    }
}
