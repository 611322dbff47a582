/*
 * Declares the novel server's endpoints as Retrofit methods returning RxJava Observables, plus
 * default methods that add side effects to some of them. The nested Holder builds the one instance
 * on the first getInstance call. An OkHttp interceptor stamps getHeaderMap onto each request, Gson
 * turns JSON into the bean classes, and a wrapping call adapter moves delivery to the main thread.
 * userInfo and getShuJia call their raw endpoints and, on a successful answer, save the result
 * before the subscriber sees it. The base URL comes from XsApp, so the application must exist
 * before the first call.
 */
package com.zalratec.hailiangxs.api;

import android.util.Base64;

import com.zalratec.hailiangxs.R;
import com.zalratec.hailiangxs.XsApp;
import com.zalratec.hailiangxs.bean.AdInfoResp;
import com.zalratec.hailiangxs.bean.AliPayResp;
import com.zalratec.hailiangxs.bean.BannerResp;
import com.zalratec.hailiangxs.bean.BaseBean;
import com.zalratec.hailiangxs.bean.BindingListResp;
import com.zalratec.hailiangxs.bean.BindingResp;
import com.zalratec.hailiangxs.bean.BookCatalogs;
import com.zalratec.hailiangxs.bean.BookResp;
import com.zalratec.hailiangxs.bean.BookTypeResp;
import com.zalratec.hailiangxs.bean.Books;
import com.zalratec.hailiangxs.bean.CateRankResp;
import com.zalratec.hailiangxs.bean.ChapterWrapper;
import com.zalratec.hailiangxs.bean.FeedbackListResp;
import com.zalratec.hailiangxs.bean.FreeTimeResp;
import com.zalratec.hailiangxs.bean.GiftConvertResp;
import com.zalratec.hailiangxs.bean.LoginResp;
import com.zalratec.hailiangxs.bean.MineResp;
import com.zalratec.hailiangxs.bean.ProfitListResp;
import com.zalratec.hailiangxs.bean.ReadRuleResp;
import com.zalratec.hailiangxs.bean.ShareResp;
import com.zalratec.hailiangxs.bean.SignResp;
import com.zalratec.hailiangxs.bean.SysInitResp;
import com.zalratec.hailiangxs.bean.UserInfoResp;
import com.zalratec.hailiangxs.bean.WordsResp;
import com.zalratec.hailiangxs.manager.ConfigManager;
import com.zalratec.hailiangxs.manager.PrefsManager;
import com.zalratec.hailiangxs.manager.UserManager;
import com.zalratec.hailiangxs.utils.FunUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The novel server. Requests run on the io scheduler and answer on the main thread; every request
 * carries getHeaderMap().
 */
public interface BookApi {

    /**
     * Holder is initialised by the JVM on first access, which is thread-safe and happens once, so
     * every caller shares one Retrofit client.
     */
    static BookApi getInstance() {
        return Holder.API;
    }

    /**
     * Called by the interceptor for each request, so a token saved after login goes out on the
     * very next call. String.valueOf turns a null channel into the text "null".
     */
    static Map<String, String> getHeaderMap() {
        Map<String, String> headers = new HashMap<>();
        headers.put("device", PrefsManager.getDeviceId());
        headers.put("token", UserManager.getToken());
        headers.put("channel", String.valueOf(XsApp.getInstance().getChannel()));
        // FunUtils.INSTANCE is how Java reaches the members of a Kotlin object.
        headers.put("app_id", FunUtils.INSTANCE.getAppID());
        return headers;
    }

    /** A book's chapter_list is its catalog JSON in Base64; null when it is not. */
    default String decode(String chapterList) {
        // Android's Base64 throws IllegalArgumentException on incorrect padding, which becomes
        // null here; for example, "e30=" decodes to "{}".
        try {
            return new String(Base64.decode(chapterList, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @GET("sys/init")
    Observable<SysInitResp> getSysInit();

    @GET("sys/ad")
    Observable<AdInfoResp> getAdInfo();

    @FormUrlEncoded
    @POST("user/token")
    Observable<LoginResp> getUserToken(@FieldMap Map<String, String> params);

    @GET("user/info")
    Observable<UserInfoResp> user();

    /** The user's info, which is also saved as the current user. */
    default Observable<UserInfoResp> userInfo() {
        // doOnNext sits after the adapter's observeOn, so the save runs on the main thread just
        // before the subscriber's onNext. Failed or empty answers pass through unsaved.
        return user().doOnNext(resp -> {
            if (FunUtils.INSTANCE.isSuccess(resp.code) && resp.result != null) {
                UserManager.saveUserInfo(resp.result);
            }
        });
    }

    @FormUrlEncoded
    @POST("user/verify_code")
    Observable<BaseBean> sendVerifyCode(@retrofit2.http.Field("tel") String tel, @retrofit2.http.Field("type") String type);

    @FormUrlEncoded
    @POST("user/login")
    Observable<LoginResp> loginByPhone(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/auth")
    Observable<BaseBean> userAuth(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/third_login")
    Observable<LoginResp> bindThirdParty(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("account/bind")
    Observable<BindingResp> bindThirdInfo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("account/unbind")
    Observable<BaseBean> unbindAccount(@retrofit2.http.Field("w_type") String type);

    @GET("account/list")
    Observable<BindingListResp> getBindingList();

    @GET("account/alipay")
    Observable<AliPayResp> getAliPayInfo();

    /**
     * Raw shelf call with no side effect; getShuJia wraps it.
     */
    @GET("shelf/list")
    Observable<Books> shelf();

    /** The user's shelf, which replaces the app's shelf list. */
    default Observable<Books> getShuJia() {
        return shelf().doOnNext(books -> {
            if (FunUtils.INSTANCE.isSuccess(books.code) && books.result != null) {
                // Cleared and refilled in place rather than replaced, because XsApp hands this
                // same list object to other code.
                XsApp.getInstance().getShelfBooks().clear();
                XsApp.getInstance().getShelfBooks().addAll(books.result);
                // Saved only after the list holds the new books, and listeners are told after
                // that, so they read the updated shelf.
                PrefsManager.saveShelf(XsApp.getInstance().getShelfBooks());
                ConfigManager.notifyShelfChanged();
            }
        });
    }

    @FormUrlEncoded
    @POST("shelf/add")
    Observable<BaseBean> addShelf(@retrofit2.http.Field("book_id") int bookId);

    @FormUrlEncoded
    @POST("shelf/remove")
    Observable<BaseBean> removeShelf(@retrofit2.http.Field("book_ids") String bookIds);

    @FormUrlEncoded
    @POST("shelf/sync")
    Observable<BaseBean> syncShelf(@retrofit2.http.Field("book_ids") String bookIds);

    @GET("book/info")
    Observable<BookResp> getBookInfo(@Query("book_id") int bookId);

    /**
     * BookCatalogs has no code field, so the only sign of success here is a non-null result.
     */
    @GET("book/catalog")
    Observable<BookCatalogs> getCatalogs(@Query("book_id") int bookId);

    /**
     * Its answer, ChapterWrapper, carries its own code rather than extending BaseBean; params adds
     * query keys beside source_status.
     */
    @GET("book/chapter")
    Observable<ChapterWrapper> getChapter(@Query("source_status") int sourceStatus, @QueryMap Map<String, String> params);

    @GET("book/type")
    Observable<BookTypeResp> getBookType(@Query("type_id") int typeId, @Query("page") int page);

    /** kind 1 categories, 2 ranks. */
    @GET("book/cate_rank")
    Observable<CateRankResp> getCateRank(@Query("kind") int kind, @Query("sex") int sex);

    /** Suggestions for a keyword being typed. */
    @GET("book/words")
    Observable<WordsResp> searchWords(@Query("keyword") String keyword);

    /** Books whose name or author holds the keyword. */
    @GET("book/search")
    Observable<Books> search(@Query("keyword") String keyword, @Query("from") int from);

    @GET("book/zone")
    Observable<BookTypeResp> getZoneBooks(@Query("zone_id") int zoneId);

    @FormUrlEncoded
    @POST("user/update")
    Observable<BaseBean> updateUserInfo(@retrofit2.http.Field("nickname") String nickname);

    /** A chapter feedback or an error report. */
    @FormUrlEncoded
    @POST("feedback/add")
    Observable<BaseBean> feedback(@FieldMap Map<String, String> params);

    /** The user's feedback and its replies. */
    @GET("feedback/list")
    Observable<FeedbackListResp> feedbackList();

    /** A report of StatsReporter (field "kind" names it). */
    @FormUrlEncoded
    @POST("stat")
    Observable<BaseBean> postStat(@FieldMap Map<String, String> fields);

    @GET("mine/info")
    Observable<MineResp> mineInfo();

    @GET("mine/banner")
    Observable<BannerResp> banner(@Query("type") int type);

    @POST("mine/share")
    Observable<ShareResp> shareInfo();

    @GET("mine/sign")
    Observable<SignResp> signInfo();

    @FormUrlEncoded
    @POST("mine/gift")
    Observable<GiftConvertResp> giftConvert(@retrofit2.http.Field("code") String code);

    @GET("read/rule")
    Observable<ReadRuleResp> getReadRule();

    @GET("read/profit")
    Observable<ProfitListResp> getProfitList(@Query("page") int page);

    /** Ad-free time for a watched video. */
    @POST("free/video")
    Observable<FreeTimeResp> getVideoFreeTime();

    /** Ad-free time granted by the wipe-ad page. */
    @POST("free/wipe")
    Observable<FreeTimeResp> getWipeAdFreeTime();

    /** Ad-free time a new login brings. */
    @POST("free/login")
    Observable<FreeTimeResp> postVideoFreeAd();

    final class Holder {
        /**
         * Gson matches JSON keys to field names, which is why the bean fields use the server's
         * snake_case names.
         */
        static final BookApi API = new Retrofit.Builder()
                .baseUrl(XsApp.getInstance().getString(R.string.api_host))
                .client(new OkHttpClient.Builder().addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder();
                    // header replaces any value of the same name already on the request, so these
                    // values win over per-method headers.
                    for (Map.Entry<String, String> header : getHeaderMap().entrySet()) {
                        request.header(header.getKey(), header.getValue());
                    }
                    return chain.proceed(request.build());
                }).build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new CallAdapter.Factory() {
                    // createWithScheduler subscribes each call on the io scheduler, so the network
                    // work stays off the main thread.
                    final CallAdapter.Factory rx = RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io());

                    @Override
                    @SuppressWarnings("unchecked")
                    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
                        // The RxJava factory returns null for return types it does not handle;
                        // passing that null on lets Retrofit try its other adapters.
                        CallAdapter<Object, Observable<?>> adapter = (CallAdapter<Object, Observable<?>>) rx.get(returnType, annotations, retrofit);
                        return adapter == null ? null : new CallAdapter<Object, Observable<?>>() {
                            @Override
                            public Type responseType() {
                                // Delegated, so Gson is asked to parse the type inside the
                                // Observable, such as SysInitResp for getSysInit.
                                return adapter.responseType();
                            }

                            @Override
                            public Observable<?> adapt(retrofit2.Call<Object> call) {
                                // observeOn after adapt moves onNext, onError and onCompleted, and
                                // any doOnNext added later, to the main thread, so subscribers can
                                // touch views directly.
                                return adapter.adapt(call).observeOn(AndroidSchedulers.mainThread());
                            }
                        };
                    }
                })
                .build()
                .create(BookApi.class);
    }
}
