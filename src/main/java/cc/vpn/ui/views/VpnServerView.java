/*
 * Shows one VPN server's location, address, distance, ping and capacity inside a white card with a
 * light gray border and a pointed tail at its bottom-right corner. init inflates the child layout
 * and converts the drawing sizes from dp. setServer fills the children and loads the flag image
 * through the shared ImageLoader. On each size change the view repositions itself through its
 * FrameLayout margins and rebuilds the outline path, which onDraw fills and then strokes.
 */
package cc.vpn.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.location.Location;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.vpn.R;
import cc.vpn.domain.VpnServer;
import cc.vpn.ui.DisplayUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class VpnServerView extends LinearLayout {
    private static final String tag = VpnServerView.class.getSimpleName();
    private Paint paint;
    private float strokeWidth;
    private float cornerRadius;
    private float bottomInset;
    private float notchWidth;
    private Path outline;
    private ImageView flagView;
    private TextView locationView;
    private TextView visibleIpView;
    private TextView distanceView;
    private TextView pingView;
    private TextView capacityView;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private int measuredWidth;
    private int measuredHeight;
    private int viewWidth;
    private int viewHeight;
    private String flagSize;
    private VpnServer server;
    private Location location;

    public VpnServerView(Context context) {
        super(context);
        init(context);
    }

    public VpnServerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VpnServerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public VpnServerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Each arc uses a square of side cornerRadius, so the visible corner radius is half of that.
     * The card body ends bottomInset above the bottom edge. The right side runs down to the full
     * height, then cuts back up-left to the body's bottom, forming the tail. With width 600,
     * height 300 and density 2, yBottom is 250 and the tail runs from (600, 300) to (560, 250).
     */
    private void buildOutline() {
        int width = getWidth();
        int height = getHeight();
        float yTop = 0;
        float yBottom = height - bottomInset;
        float xLeft = 0;
        float xRight = width - 0;

        outline = new Path();

        // The first arcTo on an empty path also moves to the arc's start at (0, cornerRadius / 2),
        // which close() later joins.
        outline.arcTo(new RectF(xLeft, yTop, xLeft + cornerRadius, yTop + cornerRadius), 180 , 90);
        outline.lineTo(xRight - cornerRadius / 2F, yTop);
        outline.arcTo(new RectF(xRight - cornerRadius, yTop, xRight, yTop + cornerRadius), 270, 90);
        // yBottom + bottomInset equals the full height, so this edge reaches the view's
        // bottom-right corner.
        outline.lineTo(xRight, yBottom + bottomInset);
        outline.lineTo(xRight - notchWidth, yBottom);
        outline.lineTo(xLeft + cornerRadius / 2F, yBottom);
        outline.arcTo(new RectF(xLeft, yBottom - cornerRadius, xLeft + cornerRadius, yBottom), 90, 90);
        outline.close();
    }

    private void init(Context context) {
        // Inflating into this view makes the layout's children the card's own children; the
        // findViewById lookups below depend on it.
        inflate(context, R.layout.view_server, this);

        // Without this, a LinearLayout with no background would skip onDraw and the card would not
        // be painted.
        setWillNotDraw(false);

        Resources res = getResources();
        int elevation = res.getDimensionPixelSize(R.dimen.server_view_elevation);
        // setElevation exists only on API 21 and higher, so elevation is applied only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(elevation);
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Sizes are given in dp and converted to pixels: at density 2 the notch and corner become
        // 40 px, the inset 50 px and the stroke 2 px.
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
        notchWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, dm);
        bottomInset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, dm);
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, dm);

        paint = new Paint();
        paint.setAntiAlias(true);

        imageLoader = ImageLoader.getInstance();

        // Flags are cached in memory only and displayed without scaling.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .imageScaleType(ImageScaleType.NONE)
                .build();

        flagSize = DisplayUtils.getFlagSizeString(context);

        flagView = (ImageView) findViewById(R.id.image_flag);
        locationView = (TextView) findViewById(R.id.text_location);
        visibleIpView = (TextView) findViewById(R.id.text_visible_ip);
        distanceView = (TextView) findViewById(R.id.text_distance);
        pingView = (TextView) findViewById(R.id.text_ping);
        capacityView = (TextView) findViewById(R.id.text_capacity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d(tag, "Draw");

        // onDraw can run before onSizeChanged has built the outline.
        if (outline == null) {
            buildOutline();
        }

        // The white fill is drawn before the gray stroke so the border sits on top. Color and
        // style are reset on every pass because the paint is shared between both steps.
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(outline, paint);

        paint.setColor(Color.LTGRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawPath(outline, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stores the sizes offered by the parent's specs, not the measured result; onSizeChanged
        // uses them for the margins.
        measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // With measuredWidth 1080 and w 600, newX = 540 - 600 = -60.
        viewWidth = w;
        viewHeight = h;

        int newX = measuredWidth / 2 - viewWidth;
        int newY = measuredHeight / 2 - viewHeight;

        Log.d(tag, String.format("New pos: %d, %d (P: %d, %d), (T: %d, %d)", newX, newY
                ,measuredWidth, measuredHeight, viewWidth, viewHeight));

        // The cast requires a FrameLayout parent. Applying the new margins through setLayoutParams
        // requests another layout pass.
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) getLayoutParams();
        p.leftMargin = newX;
        p.topMargin = newY;
        setLayoutParams(p);

        // The outline follows the new width and height.
        buildOutline();
    }

    /**
     * Must be called before setServer: the distance is only computed there and is not refreshed
     * when the location changes later.
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    public void setServer(VpnServer server) {
        this.server = server;

        // Without a location, the short not-available string is shown instead of a distance.
        String distance = location != null ?
                String.format("%d km", server.getLocation().getCoordinates().distanceTo(location) / 1000)
                : getResources().getString(R.string.not_available_short);

        distanceView.setText(distance);

        // A ping of 0 or below is shown as "? ms".
        String ping = server.getPing() > 0 ?
                String.format("%d ms", server.getPing())
                : "? ms";

        pingView.setText(ping);
        String freeCapacityText = getResources().getString(R.string.free_capacity);
        // The capacity fills the free_capacity format string and also picks the text color.
        capacityView.setText(String.format(freeCapacityText, server.getCapacity()));
        int capacityColor = DisplayUtils.getCapacityColor(getContext(), server.getCapacity());
        capacityView.setTextColor(capacityColor);

        String flagUrl = DisplayUtils.getCountryFlagUrl(getContext(), server);
        imageLoader.displayImage(flagUrl, flagView, displayOptions);

        // This local String hides the location field for the rest of the method.
        String location = String.format("%s, %s", this.server.getLocation().getName(), this.server.getCountry().getName());
        locationView.setText(location);
        visibleIpView.setText(this.server.getAddress());

        // New text can change the view's size, so the view is both redrawn and measured again.
        invalidate();
        requestLayout();

        Log.d("View", String.format("(%d, %d), %d, %d  -  %d, %d", 0, 0, measuredWidth, measuredHeight, viewWidth, viewHeight));
    }
}
