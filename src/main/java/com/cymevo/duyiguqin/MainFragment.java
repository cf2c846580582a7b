/*
 * Builds the home screen by firing two GET requests with OkGo once the views are found. The first
 * request's answer gives a page address, which setWebView loads into the embedded WebView and
 * keeps in webUrl. The second gives an image address for the rounded top image, shown through
 * Glide, with the local banner picture on each failure branch. Four tiles share one click handler
 * that opens other activities, one of them receiving webUrl. Both requests are tagged with the
 * fragment, and onDestroyView cancels that tag and tears the WebView down, so the views must be
 * found before the requests start.
 */
package com.cymevo.duyiguqin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.cymevo.duyiguqin.metro.MetroActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class MainFragment extends Fragment implements View.OnClickListener {
    /**
     * Root inflated in onCreateView; onActivityCreated looks up every child view inside it, so it
     * must be set before that callback runs.
     */
    View contentView;
    CircleImageView fragment_main_top_img;
    View fragment_main_view1, fragment_main_view2, fragment_main_view3, fragment_main_view4;
    WebView webView;
    ProgressBar pb_browser_progress;//进度条
    /**
     * Endpoint whose JSON answer, read as BannerData, carries the address of the page shown in the
     * WebView; requested by getWebViewData.
     */
    private static final String WEB_URL = "http://tiaoyin.dyxt.net/du1/system/music/getBannerInfo";
    /**
     * Endpoint whose answer, read with the same BannerData shape, carries the address of the top
     * image; requested directly in onActivityCreated.
     */
    private static final String WEB_TOP_URL = "http://tiaoyin.dyxt.net/du1/system/commonConfig/getTop";
    /**
     * Assigned only in setWebView, so it stays null until the page request has succeeded.
     */
    private String webUrl;//当前网页地址

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_main, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here, after contentView exists, and before either request starts,
        // because both request callbacks and onClick read these fields.
        fragment_main_top_img = contentView.findViewById(R.id.fragment_main_top_img);
        fragment_main_view1 = contentView.findViewById(R.id.fragment_main_view1);
        fragment_main_view2 = contentView.findViewById(R.id.fragment_main_view2);
        fragment_main_view3 = contentView.findViewById(R.id.fragment_main_view3);
        fragment_main_view4 = contentView.findViewById(R.id.fragment_main_view4);
        webView = contentView.findViewById(R.id.webView);
        pb_browser_progress = contentView.findViewById(R.id.pb_browser_progress);
        //获取首页数据
        getWebViewData();
        //设置样式
        setImgStyle(fragment_main_top_img);
        // Second request, for the top image: every branch of the success path, the catch and
        // onError each call updateUI once, with either the returned address or the banner
        // resource.
        OkGo.<String>get(WEB_TOP_URL)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            // The try covers only the posting step; the block itself runs later on
                            // the UI thread, outside the try, so the catch sees errors such as
                            // getActivity() returning null after the fragment is detached.
                            getActivity().runOnUiThread(() -> {
                                // Fallback used by every failure branch below; updateUI takes
                                // Object, so it accepts this Integer resource as well as a String
                                // address.
                                Integer errorImg = R.mipmap.banner;
                                if (response != null) {
                                    if (response.isSuccessful()) {
                                        // A null parse result goes to the fallback image without a
                                        // toast.
                                        BannerData respData = GsonUtils.fromJson(response.body(), BannerData.class);
                                        if (respData != null) {
                                            // Only the text "200" counts as success; any other or
                                            // missing code shows the server's msg as a toast
                                            // together with the fallback image.
                                            if (TextUtils.equals(respData.getCode(), "200")) {
                                                // A 200 answer with a null data object or an empty
                                                // accessUrl still falls back to the banner and shows
                                                // the message.
                                                if (respData.getData() != null && !TextUtils.isEmpty(respData.getData().getAccessUrl())) {
                                                    updateUI(fragment_main_top_img, respData.getData().getAccessUrl());
                                                } else {
                                                    updateUI(fragment_main_top_img, errorImg);
                                                    ToastUtils.showShort(respData.getMsg());
                                                }
                                            } else {
                                                updateUI(fragment_main_top_img, errorImg);
                                                ToastUtils.showShort(respData.getMsg());
                                            }
                                        } else {
                                            updateUI(fragment_main_top_img, errorImg);
                                        }
                                    } else {
                                        // HTTP failure: the fallback image is shown and the toast
                                        // carries the response's status message.
                                        updateUI(fragment_main_top_img, errorImg);
                                        ToastUtils.showShort(response.message());
                                    }
                                } else {
                                    updateUI(fragment_main_top_img, errorImg);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            updateUI(fragment_main_top_img, R.mipmap.banner);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Transport or conversion errors from OkGo land here; the banner is shown
                        // without any toast.
                        super.onError(response);
                        updateUI(fragment_main_top_img, R.mipmap.banner);
                    }
                });

        // Listeners are attached after both requests have been issued; taps are sorted by view id
        // in onClick.
        fragment_main_top_img.setOnClickListener(this);
        fragment_main_view1.setOnClickListener(this);
        fragment_main_view2.setOnClickListener(this);
        fragment_main_view3.setOnClickListener(this);
        fragment_main_view4.setOnClickListener(this);
    }

    /**
     * 获取首页数据
     */
    private void getWebViewData() {
        // Unlike the top-image request, failures here leave the WebView blank: a non-200 code and
        // an HTTP failure only toast, while a null body, a missing address and onError do nothing
        // visible.
        OkGo.<String>get(WEB_URL)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            getActivity().runOnUiThread(() -> {
                                if (response != null) {
                                    if (response.isSuccessful()) {
                                        BannerData respData = GsonUtils.fromJson(response.body(), BannerData.class);
                                        if (respData != null) {
                                            if (TextUtils.equals(respData.getCode(), "200")) {
                                                if (respData.getData() != null && !TextUtils.isEmpty(respData.getData().getAccessUrl())) {
                                                    // The only call to setWebView, and therefore the
                                                    // only point where webUrl gets a value.
                                                    setWebView(respData.getData().getAccessUrl());
                                                }
                                            } else {
                                                ToastUtils.showShort(respData.getMsg());
                                            }
                                        }
                                    } else {
                                        ToastUtils.showShort(response.message());
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * 配置WebView
     */
    private void setWebView(String url) {
        // The clients are installed before loadUrl so that the progress bar and link routing apply
        // from the first page on.
        webView.setWebViewClient(new BrowserViewClient());
        webView.setWebChromeClient(new MyBrowserChromeClient());
        WebSettings webSettings = webView.getSettings();
        //设置WebView属性，能够执行JavaScript脚本
        // The page's address comes from the backend's answer, so the page may read no local files
        // and an https page may load no http content.
        webSettings.setAllowFileAccess(false);
        webSettings.setGeolocationEnabled(true);
        // JavaScript and DOM storage are switched on so that script-driven pages work.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不加载缓存
        // setMixedContentMode exists only from API 21, hence the version check; older versions
        // keep their default behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setVerticalScrollBarEnabled(false);//设置滚动条不可视
        webView.setHorizontalScrollBarEnabled(false);//设置滚动条不可视
        webView.loadUrl(url);
        // Keeps the first address only; later navigations inside the page, routed through
        // shouldOverrideUrlLoading, do not update it.
        webUrl = url;
    }

    /**
     * 资源销毁
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A request still in flight gives no callback into this view or fragment.
        OkGo.getInstance().cancelTag(this);
        // Both clients are cleared before destroy so that no late callback touches
        // pb_browser_progress; the field still points to the destroyed instance, which must not be
        // used again.
        if (webView != null) {
            webView.stopLoading();
            webView.clearHistory();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.removeAllViews();
            webView.destroy();
        }
        // loadingDialog is built lazily by showLoadingDialog; clearing it here means a later call
        // builds a fresh dialog against the current activity.
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    /**
     * The radius is 6dp converted to pixels, e.g. 18px on a screen of density 3.0.
     */
    private void setImgStyle(CircleImageView img) {
        img.setType(1);
        img.setRoundRadius(SizeUtils.dp2px(6));
    }

    /**
     * Glide resolves both a String URL and an Integer resource id. pri_button1 shows while loading
     * and when the load itself fails, so a bad image address ends on pri_button1, not on the
     * banner. Glide.with(this) ties the load to this fragment's lifecycle.
     */
    private void updateUI(ImageView img, Object resourceId) {
        Glide.with(this)
                .load(resourceId)
                .placeholder(R.mipmap.pri_button1)
                .error(R.mipmap.pri_button1)
                .centerCrop()
                .into(img);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_main_view1:
                startActivity(new Intent(getActivity(), ButtonActivity.class));
                break;
            case R.id.fragment_main_view2:
                startActivity(new Intent(getActivity(), MetroActivity.class));
                break;
            case R.id.fragment_main_view3:
                Intent intent = new Intent(getActivity(), StudyActivity.class);
                // StudyActivity receives the same page address under the key "url", or null if the
                // page request has not yet succeeded.
                intent.putExtra("url", webUrl);
                startActivity(intent);
                break;
            case R.id.fragment_main_view4:
                // Reads the static mineData held by MainActivity on each tap. If the data or its
                // about text is null or empty, the user sees a toast and MainActivity.getData() is
                // invoked. A later tap reads the field again.
                if (MainActivity.mineData != null && !TextUtils.isEmpty(MainActivity.mineData.getAboutInfo())) {
                    RichTextActivity.startActivity(getActivity(), MainActivity.mineData.getAboutInfo());
                } else {
                    ToastUtils.showShort("当前暂无数据");
                    MainActivity.getData();
                }
                break;
        }
    }

    /**
     * Shared by showLoadingDialog, hideLoadingDialog and onDestroyView; null means no dialog has
     * been built yet.
     */
    AlertDialog loadingDialog;
    TextView loadingDialogTishi;

    /**
     * 弹出提示
     */
    private void showLoadingDialog(String tishi) {
        // The first call builds the dialog and sets its text. Later calls only show it again, so a
        // different tishi passed afterwards is not displayed.
        getActivity().runOnUiThread(() -> {
            if (loadingDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_loading, null);
                builder.setView(view);
                loadingDialog = builder.create();
                loadingDialog.show();
                // The window is adjusted after the first show(): it is centred, 100dp by 100dp, on
                // a translucent black background.
                Window window = loadingDialog.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(0xd9000000));
                WindowManager.LayoutParams wl = window.getAttributes();
                wl.gravity = Gravity.CENTER;
                wl.width = SizeUtils.dp2px(100);
                wl.height = SizeUtils.dp2px(100);
                window.setAttributes(wl);
                loadingDialogTishi = view.findViewById(R.id.tv_tishi);
                loadingDialogTishi.setText(tishi);
            }
            loadingDialog.show();
        });
    }

    /**
     * 取消弹出
     */
    private void hideLoadingDialog() {
        getActivity().runOnUiThread(() -> {
            // Does nothing if the dialog was never built; dismiss keeps the instance so
            // showLoadingDialog can reuse it.
            if (loadingDialog == null) return;
            loadingDialog.dismiss();
        });
    }

    /**
     * 自定义WebViewClient类
     */
    public class BrowserViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pb_browser_progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pb_browser_progress.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            Context context = view.getContext();
            if (context == null) return;
            new android.app.AlertDialog.Builder(context).setMessage("当前网站安全证书已过期或不可信\n是否继续浏览")
                    .setPositiveButton("继续浏览", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            handler.proceed();
                        }
                    }).setNegativeButton("返回上一页", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            handler.cancel();
                        }
                    }).setCancelable(false).show();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures are passed on, to the four-argument overload, so errors on
            // images or scripts inside the page are ignored.
            if (request.isForMainFrame()) {
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Both error overloads end here and keep the default WebViewClient behaviour.
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based callback is funnelled into the string overload, so both callback
            // forms follow one routing rule.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true in every case keeps the WebView from navigating on its own. http and
            // https are loaded again explicitly in this view, and tel goes to the dial prompt. Any
            // other scheme, or a URL with no scheme, is dropped.
            String scheme = Uri.parse(url).getScheme();
            if (scheme == null) return true;
            switch (scheme) {
                case "http":
                case "https":
                    view.loadUrl(url);
                    break;
                case "tel":
                    dialing(view, url);
                    break;
            }
            return true;
        }

        /**
         * 拨打电话
         */
        protected void dialing(WebView view, final String url) {
            Context context = view.getContext();
            if (context == null) return;
            // The tel: prefix is stripped only for the text shown, e.g. tel:123 displays 123,
            // while the intent below keeps the full URI.
            new android.app.AlertDialog.Builder(context).setMessage(String.format("当前号码 %s", url.replace("tel:", "")))
                    .setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // ACTION_DIAL only fills the number into the dialer; the user still
                            // places the call there.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse(url));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setCancelable(false).show();
        }
    }

    /**
     * 自定义WebChromeClient类
     */
    public class MyBrowserChromeClient extends WebChromeClient {
        //设置网页加载的进度条
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // WebView reports progress from 0 to 100, and the value goes straight to the bar.
            pb_browser_progress.setProgress(newProgress);
        }

        /**
         * Overridden with an empty body, so page titles are not shown anywhere.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
        }
    }
}
