// Stand-in for RichLinkPreview's RichLinkView: setLink(url, listener) fetches the page off the main thread, reads
// its og:title (or <title>), og:description (or meta description) and og:image, and shows them in child views
// built here (image through Glide); the listener is called on the main thread. A tap opens the link.
package io.github.ponnamkarthik.richlinkpreview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichLinkView extends LinearLayout {
    private static final ExecutorService FETCH = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "richlink-stand-in");
            t.setDaemon(true);
            return t;
        }
    });
    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTR = Pattern.compile("(\\w[\\w:-]*)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final ImageView imageView;
    private final TextView titleView;
    private final TextView descriptionView;
    private String link;

    public RichLinkView(Context context) {
        this(context, null);
    }

    public RichLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setVisibility(GONE);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        titleView = new TextView(context);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        descriptionView = new TextView(context);
        descriptionView.setMaxLines(3);
        addView(descriptionView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (link != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
            }
        });
    }

    public void setLink(final String url, final ViewListener viewListener) {
        link = url;
        titleView.setText("");
        descriptionView.setText("");
        imageView.setVisibility(GONE);
        final Handler main = new Handler(Looper.getMainLooper());
        FETCH.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String page = fetch(url);
                    final Map<String, String> meta = new HashMap<>();
                    Matcher m = META.matcher(page);
                    while (m.find()) {
                        String key = null, content = null;
                        Matcher a = ATTR.matcher(m.group());
                        while (a.find()) {
                            String name = a.group(1).toLowerCase();
                            String value = a.group(3) != null ? a.group(3) : a.group(4);
                            if (name.equals("property") || name.equals("name")) key = value.toLowerCase();
                            if (name.equals("content")) content = value;
                        }
                        if (key != null && content != null && !meta.containsKey(key)) meta.put(key, content);
                    }
                    Matcher t = TITLE.matcher(page);
                    final String title = meta.containsKey("og:title") ? meta.get("og:title") : t.find() ? t.group(1).trim() : "";
                    final String description = meta.containsKey("og:description") ? meta.get("og:description")
                            : meta.containsKey("description") ? meta.get("description") : "";
                    final String image = meta.containsKey("og:image") ? new URL(new URL(url), meta.get("og:image")).toString() : null;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (url.equals(link)) {
                                titleView.setText(Html.fromHtml(title).toString());
                                descriptionView.setText(Html.fromHtml(description).toString());
                                if (image != null) {
                                    imageView.setVisibility(VISIBLE);
                                    Glide.with(getContext().getApplicationContext()).load(image).into(imageView);
                                }
                            }
                            if (viewListener != null) viewListener.onSuccess(true);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (viewListener != null) viewListener.onError(e);
                        }
                    });
                }
            }
        });
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            c.setRequestProperty("User-Agent", "Mozilla/5.0");
            InputStream in = c.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; bytes.size() < 512 * 1024 && (n = in.read(buf)) != -1; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            c.disconnect();
        }
    }
}
