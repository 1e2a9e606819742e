/*
 * Routes captured ad traffic from monitored SDKs to per-package discovery objects, then links the
 * resulting creative records to ads that get shown. Stream wrappers are attached only for URLs
 * that a discovery registered when the class loads. Completed reads are parsed on a single
 * background thread into creatives keyed by ad id and, for banners, also by content hash. Later
 * writes, matching GET requests and web view loads look those keys up on the same thread, so each
 * lookup runs after any parse queued before it. A found creative goes to the interstitial or
 * banner finder according to its ad type.
 */
package com.safedk.android.analytics.brandsafety.creatives;

import com.safedk.android.SafeDK;
import com.safedk.android.analytics.brandsafety.BannerFinder;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.InterstitialFinder;
import com.safedk.android.analytics.reporters.CrashReporter;
import com.safedk.android.internal.SafeDKInputStream;
import com.safedk.android.internal.SafeDKOutputStream;
import com.safedk.android.utils.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CreativeInfoManager {

    private static final String TAG = "CreativeInfoManager";

    /**
     * These two lists are written only by registerAllStreams during class initialization and are
     * only read afterwards.
     */
    private static final List<String> outputStreamsToFollow = new ArrayList<>();
    private static final List<String> inputStreamsToFollow = new ArrayList<>();
    // Discoveries add to this list on the executor thread while SDK threads read and remove.
    private static final List<String> getUrlToFollow = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Keyed by the SDK package name that the callbacks receive; TreeMap iterates in key order, so
     * stream URLs are collected in that order.
     */
    private static TreeMap<String,AdNetworkDiscovery> adNetworkDiscoveries = new TreeMap<>();
    /**
     * Filled by parses and never cleared here; a later creative with the same id replaces the
     * earlier one.
     */
    private static ConcurrentHashMap<String,CreativeInfo> adIdToCreatives = new ConcurrentHashMap<>();
    /**
     * Holds only banner creatives with a nonzero content hash; a later creative with the same hash
     * replaces the earlier one.
     */
    private static ConcurrentHashMap<Integer,CreativeInfo> contentHashCodeToCreatives = new ConcurrentHashMap<>();
    /**
     * One worker thread, so queued parses and lookups run one at a time in the order they were
     * submitted.
     */
    private static ExecutorService executorService;


    static{
        executorService = Executors.newSingleThreadExecutor();
        // Discoveries must be in the map before registerAllStreams iterates it, so this order is
        // required.
        init();
        registerAllStreams();
    }

    /**
     * Collects each discovery's URL lists; a throw from any discovery ends the loop and keeps
     * whatever was added before it.
     */
    private static void registerAllStreams(){
        try {
            for(AdNetworkDiscovery discovery : adNetworkDiscoveries.values()){
                inputStreamsToFollow.addAll(discovery.registerInputStreamUrls());
                outputStreamsToFollow.addAll(discovery.registerOutputStreamUrls());
                getUrlToFollow.addAll(discovery.registerGetUrlPrefixes());
            }
        }catch(Throwable e){

        }
    }

    /**
     * Called from a discovery's parse on the executor thread; duplicates are kept, so each copy
     * can match one request.
     */
    static void registerGetUrlToFollow(String url){
        Logger.d(TAG, "registering " + url);
        getUrlToFollow.add(url);
    }

    /**
     * Wraps the stream only when the whole URL string matches a registered one, passing the
     * package name to the wrapper; any other URL gets the original stream back unchanged.
     */
    public static InputStream followInputStreamIfNeeded(final String sdkPackageName,String url,InputStream inputStream){
        if(inputStreamsToFollow.contains(url)){
            Logger.d(TAG,"following input stream for url "+url);
            return new SafeDKInputStream(sdkPackageName, inputStream);
        }
        return inputStream;
    }

    /**
     * Same exact-match rule as the input side, for request bodies being written.
     */
    public static OutputStream followOutputStreamIfNeeded(final String sdkPackageName,String url,OutputStream outputStream){
        if(outputStreamsToFollow.contains(url)){
            Logger.d(TAG,"following output stream for url "+url);
            return new SafeDKOutputStream(sdkPackageName, outputStream);
        }
        return outputStream;
    }

    /**
     * The first match removes the URL, in one step with the check, so two threads requesting it
     * at once handle it once. remove drops only one occurrence, so a URL registered twice fires
     * twice.
     */
    public static void readGetUrlIfNeeded(final String sdkPackageName,String url){
        if(getUrlToFollow.remove(url)) {
            Logger.d(TAG,"readGetUrl");
            handleShownAd(sdkPackageName, url);
        }
    }

    /**
     * Parses the full response body in the background, and stores nothing when no discovery exists
     * for the package. Each generated creative is indexed by id, and banners also by content hash.
     * Any creative whose click URL is null or equals "itunes" sends the raw body to the reporter,
     * which may still drop it by sampling.
     */
    public static void onInputStreamReadCompleted(final String sdkPackageName,final String value){
        Logger.d(TAG,"onInputStreamReadCompleted");
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try{
                    AdNetworkDiscovery adNetworkDiscovery = adNetworkDiscoveries.get(sdkPackageName);
                    if(adNetworkDiscovery != null) {
                        List<CreativeInfo> infos = adNetworkDiscovery.generateInfo(value);
                        if (infos != null) {
                            for (CreativeInfo ci : infos) {
                                adIdToCreatives.put(ci.getId(), ci);
                                if(ci.getAdType() == BrandSafetyUtils.AdType.BANNER && ci.getContentHashCode()!=0){
                                    contentHashCodeToCreatives.put(ci.getContentHashCode(), ci);
                                }
                                if(ci.getClickUrl()==null || ci.getClickUrl().equals("itunes")) {
                                    CreativeJsonReporter.report(value, sdkPackageName);
                                }
                            }
                        }
                    }else{
                        Logger.d(TAG,"no discovery object found for SDK "+sdkPackageName);
                    }
                } catch (Throwable e) {
                    // Nested try so that a failure while reporting the crash cannot escape the
                    // worker task.
                    try {
                        new CrashReporter().caughtException(e);
                        Logger.e(TAG, e.getMessage());
                    } catch (Throwable th) {
                    }
                }
            }
        });

    }

    /**
     * Passes the written body to the same lookup that a matching GET URL uses.
     */
    public static void onOutputStreamWriteCompleted(final String sdkPackageName, final String value){
        Logger.d(TAG,"onOutputStreamWriteCompleted");
        handleShownAd(sdkPackageName,value);
    }

    /**
     * Links a previously parsed banner to the web view that receives its content. The loaded
     * string's hashCode must equal the stored content hash, so any change in the content gives no
     * match.
     */
    public static void onDataLoadedToWebView(final String value, final String webViewAsString) {
        Logger.d(TAG,"onDataLoadedToWebView");
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try{
                    int valueHashCode = value.hashCode();
                    CreativeInfo ci = contentHashCodeToCreatives.get(valueHashCode);
                    if(ci!=null){
                        // The address is derived from the web view's string form and stored on the
                        // creative.
                        String address = BrandSafetyUtils.getWebViewAddress(webViewAsString);
                        Logger.d(TAG,"Linking "+valueHashCode + " to web view "+address);
                        ci.setWebViewAddress(address);
                    }
                } catch (Throwable e) {
                    new CrashReporter().caughtException(e);
                    Logger.e(TAG, e.getMessage());
                }
            }
        });

    }

    /**
     * Asks the package's discovery for the ad id inside the URL or body, then finds the creative
     * stored under that id. Because this runs on the same thread as the parses, a parse queued
     * earlier has already stored its creative. Only interstitial and banner types are forwarded,
     * and nothing happens when the matching finder is null.
     */
    private static void handleShownAd(final String sdkPackageName,final String value){
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try{
                    AdNetworkDiscovery adNetworkDiscovery = adNetworkDiscoveries.get(sdkPackageName);
                    if(adNetworkDiscovery != null){
                        String adId = adNetworkDiscovery.getAdIdFromStream(value);
                        if(adId != null){
                            Logger.d(TAG,"adId = "+adId);
                            CreativeInfo ci = adIdToCreatives.get(adId);
                            if(ci!=null){
                                Logger.d(TAG,"clickUrl = "+ci.getClickUrl());
                                if(ci.getAdType() == BrandSafetyUtils.AdType.INTERSTITIAL){
                                    InterstitialFinder interstitialFinder = SafeDK.getInstance().getInterstitialFinder();
                                    if (interstitialFinder != null) {
                                        interstitialFinder.setCreativeInfoDetails(sdkPackageName, ci);
                                    }
                                }else if(ci.getAdType() == BrandSafetyUtils.AdType.BANNER){
                                    BannerFinder bannerFinder = SafeDK.getInstance().getBannerFinder();
                                    if (bannerFinder != null) {
                                        bannerFinder.setCreativeInfoDetails(sdkPackageName, ci);
                                    }
                                }
                            }else{
                                Logger.d(TAG,"no pre-fetched data for adId");
                            }
                        }
                    }else{
                        Logger.d(TAG,"no discovery object for SDK "+sdkPackageName);
                    }
                }catch(Throwable e){
                    new CrashReporter().caughtException(e);
                    Logger.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Registers the discovery objects under package-name keys; onInputStreamReadCompleted and
     * handleShownAd look them up by the package name their caller passes.
     */
    private static void init(){
        ChartboostDiscovery chartboostDiscovery = new ChartboostDiscovery();
        adNetworkDiscoveries.put("com.chartboost",chartboostDiscovery);
        VungleDiscovery vungleDiscovery = new VungleDiscovery();
        adNetworkDiscoveries.put("com.vungle",vungleDiscovery);
    }
}
