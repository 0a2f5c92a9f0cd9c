/*
 * Runs a file upload as a chain of single-item RxJava steps. The chain loads the gray
 * configuration, optionally compresses images or videos, requests upload signatures, uploads the
 * files and hands the outcome to the request's callback on the Android main thread. showFileList
 * reuses the gray lookup and then resolves display URLs through FileShowUploader. Each step wraps
 * a callback API in Observable.create and emits one result object that the next flatMap consumes.
 * A failed step is turned into a MonitorException, so startUpload's error handler can report it
 * with that step's error code, and each call carries its own state in an UploadRequest.
 */
package upload;

import android.content.Context;
import android.util.Log;

import com.torsavex.awesome.file.upload2.MonitorException;
import com.torsavex.awesome.file.upload2.model.GZFileShowHandler;
import com.torsavex.awesome.file.upload2.model.GrayModel;
import com.torsavex.awesome.file.upload2.model.GzUploadResultModel;
import com.torsavex.awesome.file.upload2.model.MonitorContext;
import com.torsavex.awesome.file.upload2.model.UploadParamsV2;
import com.torsavex.awesome.file.upload2.model.UploadSignsV2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Map;

import upload.callback.GzFileShowCallback;
import upload.callback.GzUploadResultCallback;
import upload.callback.GrayModelCallback;
import upload.callback.ProgressListener;
import upload.callback.UploadConfig;
import upload.callback.UploadSignInfo;
import upload.callback.UploadSignsCallback;

import aldatro.TechLogger;
import aldatro.TechLoggerFactory;
import aldatro.UploadApi;

import app.upload.v2.UploadV2Worker;
import app.gray.GrayClient;
import file.upload.FileShowUploader;
import common.CollectionUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import compress.FileCompressor;
import monitor.MonitorReporter;

/**
 * 文件上传入口
 */
public final class GzFileUploader implements UploadApi {
    /**
     * Only setListener and getListener touch this field; none of the upload or show paths below
     * read it.
     */
    private UploadConfig listener;

    /**
     * Delegates to the holder class, so the single instance is created when InstanceHolder is
     * first loaded, on the first call.
     */
    public static GzFileUploader getInstance() {
        return GzFileUploader.InstanceHolder.getInstance();
    }

    /**
     * Private, so InstanceHolder is the only place an instance is made.
     */
    private GzFileUploader() {

    }

    /**
     * 获取灰度配置
     *
     * @param bizId     biz id
     * @param entrance  token
     * @param grayModel login type
     */
    private void fetchGrayModel(String bizId, String entrance, int grayModel, ObservableEmitter<GrayModelResult> emitter) throws Exception {
        // Bridges GrayClient's callback to the emitter. success is true only when a non-null
        // GrayModel arrives, so a null model with no error still counts as a failed lookup. Errors
        // are emitted as a normal item carrying the message rather than through onError, which
        // leaves the decision to the next step.
        GrayClient.getInstance().loadGray(new GrayClient.GrayRequest.Builder(bizId, entrance, grayModel).withCallback(new GrayModelCallback() {
            @Override
            public void onGrayModel(GrayModel grayModel) {
                emitter.onNext(new GrayModelResult(null != grayModel, grayModel, ""));
                emitter.onComplete();
            }

            @Override
            public void onError(String s) {
                emitter.onNext(new GrayModelResult(false, null, s));
                emitter.onComplete();
            }
        }).build());
    }

    /**
     * Observable.create runs fetchGrayModel once per subscription, so each subscribe triggers a
     * fresh gray request and nothing is cached.
     */
    private Observable<GrayModelResult> createGrayModelObservable(String bizId, String entrance, int grayModel) {
        return Observable.create(emitter -> GzFileUploader.this.fetchGrayModel(bizId, entrance, grayModel, emitter));
    }

    /**
     * 文件压缩
     *
     * @param request params
     */
    private void prepareFileNames(GrayModelResult grayModelResult, UploadRequest request, ObservableEmitter<FileNamesResult> emitter) throws Exception {
        // A failed gray lookup stops the chain here with a MonitorException carrying code -4000009
        // and the gray error message. The emitter ignores the onComplete that follows onError.
        if (!grayModelResult.success) {
            emitter.onError(new MonitorException(getParams(request), MonitorContext.Companion.build(builder -> fillGrayErrorContext(grayModelResult, request, builder))));
            emitter.onComplete();
            return;
        }

        getLogger().info(String.format("[executeUploadInnerV2()] map compress:%s, fileType:%s, fileNames:%s", getParams(request).isCompressed(), getParams(request).getFileType(), getParams(request).getFileNames()));
        List<String> fileNames = getParams(request).getFileNames();
        // Compression runs only when isCompressed is set: fileType 1 goes to compressImages and 2
        // to compressVideos, and any other value keeps the original names. For example, compressed
        // with fileType 2 and ["a.mp4"] yields whatever compressVideos returns for that list.
        if (getParams(request).isCompressed()) {
            if (1 == getParams(request).getFileType()) {
                //compress images
                final FileCompressor fileCompressor = FileCompressor.getInstance(getContext(request));
                fileNames = fileCompressor.compressImages(getParams(request).getFileNames());
            } else if (2 == getParams(request).getFileType()) {
                final FileCompressor fileCompressor = FileCompressor.getInstance(getContext(request));
                fileNames = fileCompressor.compressVideos(getParams(request).getFileNames());
            }
        }

        // A null or empty compression result falls back to the original list, so success below is
        // false only when the request itself has no names. The message is always empty here.
        if (null == fileNames || fileNames.isEmpty()) {
            fileNames = getParams(request).getFileNames();
        }

        // The gray model is copied into the result so the sign and upload steps can use it without
        // another lookup.
        emitter.onNext(new FileNamesResult(null != fileNames && !fileNames.isEmpty(), fileNames, "", grayModelResult.grayModel));
        emitter.onComplete();
    }

    /**
     * Defers compression until flatMap subscribes, so it runs on whichever thread delivered the
     * gray result.
     */
    private Observable<FileNamesResult> createPrepareObservable(GrayModelResult grayModelResult, UploadRequest request) {
        return Observable.create(emitter -> GzFileUploader.this.prepareFileNames(grayModelResult, request, emitter));
    }

    /**
     * 请求上传签名
     *
     * @param request       request
     * @param fileNamesList fileNames
     */
    private void requestUploadSign(FileNamesResult fileNamesList, UploadParamsV2 request, ObservableEmitter<SignResultModel> emitter) throws Exception {
        // If file preparation failed, the chain errors with -4000010. Since
        // FileNamesResult.message is always built empty above, the reported message is empty too.
        if (!fileNamesList.success) {
            emitter.onError(new MonitorException(request, MonitorContext.Companion.build(builder -> fillCheckErrorContext(fileNamesList, request, builder))));
            emitter.onComplete();
            return;
        }
        // setFileNames writes into the same UploadParamsV2 that getParams(request) returns, which
        // is how the compressed names reach uploadToCloud. An empty list leaves the original names
        // in place.
        if (!CollectionUtils.isListEmpty(fileNamesList.fileNames)) {
            request.setFileNames(fileNamesList.fileNames);
        }
        getLogger().info(String.format("[transformUploadSign] uploadParamsV2:%s", request));

        // A sign failure is emitted as an item with null signs and the failure code instead of
        // through onError. uploadToCloud detects the null signs and raises the error, so the code
        // is preserved.
        new UploadV2Worker().requestSign(request, new UploadSignsCallback() {
            @Override
            public void onSuccess(UploadSignsV2 uploadSignsV2) {
                // Code 0 with an empty message marks a successful sign request.
                emitter.onNext(new SignResultModel(0, "", uploadSignsV2, fileNamesList.grayModel));
                emitter.onComplete();
            }

            @Override
            public void onFailure(int code, String message) {
                emitter.onNext(new SignResultModel(code, message, null, fileNamesList.grayModel));
                emitter.onComplete();
            }
        });
    }

    private Observable<SignResultModel> createSignObservable(FileNamesResult fileNamesList, UploadParamsV2 request) {
        return Observable.create(emitter -> GzFileUploader.this.requestUploadSign(fileNamesList, request, emitter));
    }

    /**
     * 上传文件
     *
     * @param request           创建上传参数的实体
     * @param signResultModel   签名请求结果实体
     * @param progressListener  进度回调
     * @param emitter           发射器
     */
    private void uploadToCloud(UploadRequest request, SignResultModel signResultModel, ProgressListener progressListener, ObservableEmitter<UploadResultModel> emitter) throws Exception {
        getLogger().info(String.format("[transformUploadCloud] paramsV2:%s, signResultModel:%s", getParams(request), signResultModel));
        // Either missing value aborts with a MonitorException whose code and message come from the
        // sign result, e.g. a sign failure with code 500 is reported as 500. If signs arrived but
        // the gray model is null, the reported code is the success value 0.
        if (null == signResultModel.signs || null == signResultModel.grayModel) {
            emitter.onError(new MonitorException(getParams(request), MonitorContext.Companion.build(builder -> fillSignErrorContext(signResultModel, request, builder))));
            emitter.onComplete();
            return;
        }
        if (getParams(request).isNeedVideoProgress()) {
            getEmptySignResult(request);
        }
        // getParams(request) already holds the names written by requestUploadSign. The
        // ProgressListener comes from the builder's setGrayInfo and may be null.
        new UploadV2Worker().uploadFiles(getParams(request), signResultModel.signs, signResultModel.grayModel, progressListener, new GzUploadResultCallback() {
            @Override
            public void onUploaded(List<GzUploadResultModel> successArray, List<GzUploadResultModel> failureArray, int code, String message) {
                // onUploaded is treated as a failure, partial or total: both lists and the
                // worker's code are passed on with success false.
                emitter.onNext(new UploadResultModel(false, successArray, failureArray, code, message));
                emitter.onComplete();
            }

            @Override
            public void onResults(List<GzUploadResultModel> keys) {
                // onResults is the success path: the keys become successArray, failureArray is
                // null and the code is 0.
                emitter.onNext(new UploadResultModel(true, keys, null, 0, ""));
                emitter.onComplete();
            }
        });
    }

    private Observable<UploadResultModel> createUploadObservable(UploadRequest request, SignResultModel signResultModel, ProgressListener progressListener) {
        return Observable.create(emitter -> GzFileUploader.this.uploadToCloud(request, signResultModel, progressListener, emitter));
    }

    /**
     * 创建文件展示处理方案
     *
     * @param uploadParamsV2  params
     * @param filenames       key string list
     * @param extras          key to extends
     * @param grayModelResult gray model result
     */
    private Observable<GZFileShowHandler> createShowObservable(UploadParamsV2 uploadParamsV2, List<String> filenames, List<Map<String, Object>> extras, GrayModelResult grayModelResult) {
        // When the gray lookup failed, no URL request is made. A handler built from the gray error
        // message is emitted instead, and showFileList's onNext checks isError on it.
        if (!grayModelResult.success) {
            return Observable.create(emitter -> GzFileUploader.createShowHandler(grayModelResult, emitter));
        } else {
            return new FileShowUploader().getAddressableUrlObservable(uploadParamsV2, filenames, extras, grayModelResult.grayModel);
        }
    }

    /**
     * Emits one handler and completes, matching the single-item shape of the FileShowUploader
     * path.
     */
    private static void createShowHandler(GrayModelResult grayModelResult, ObservableEmitter<GZFileShowHandler> emitter) throws Exception {
        emitter.onNext(new GZFileShowHandler(grayModelResult.message));
        emitter.onComplete();
    }

    public void setListener(UploadConfig listener) {
        this.listener = listener;
    }

    public void showFileList(final UploadParamsV2 uploadParamsV2, final List<String> filenames, final List<Map<String, Object>> extras, final GzFileShowCallback callback) {
        // Invalid input is reported synchronously on the calling thread, while later results
        // arrive on the main thread. callback must be non-null in both cases.
        if (null == uploadParamsV2 || null == filenames || filenames.isEmpty()) {
            getLogger().error("[show()] paramsIsNull or dbKeyListIsNullOrEmpty");
            callback.onError("[show()] paramsIsNull or dbKeyListIsNullOrEmpty");
            return;
        }
        // The token is passed as the gray entrance and the login type as the gray model value, the
        // same mapping startUpload uses.
        final String bizId = uploadParamsV2.getBizId();
        final String entrance = uploadParamsV2.getToken();
        final int grayModel = uploadParamsV2.getLoginType();

        createGrayModelObservable(bizId, entrance, grayModel)
                .flatMap(o -> createShowFilesStep(uploadParamsV2, filenames, extras, o))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GZFileShowHandler>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(GZFileShowHandler gzFileShowHandler) {
                        // A handler flagged as an error, including the one from a failed gray
                        // lookup, goes to onError with its message. Any other handler goes to
                        // onFileShow.
                        if (gzFileShowHandler.isError()) {
                            getLogger().error(String.format("[showInner()-onFail] error:%s", gzFileShowHandler.getErrorMessage()));
                            callback.onError(gzFileShowHandler.getErrorMessage());
                        } else {
                            getLogger().info(String.format("[showInner()-success] gzFileShowHandler:%s", gzFileShowHandler));
                            callback.onFileShow(gzFileShowHandler);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Exceptions from either the gray call or the URL observable end here, and
                        // only their message, which may be null, reaches the callback.
                        getLogger().error(String.format("[showInner()-onError-catch] error:%s", e.getMessage()));
                        callback.onError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * These adapters fix argument order for the flatMap lambdas and only forward to the matching
     * create method.
     */
    private ObservableSource<FileNamesResult> prepareFiles(UploadRequest request, GrayModelResult grayModelResult) throws Exception{
        return createPrepareObservable(grayModelResult, request);
    }

    private ObservableSource<SignResultModel> requestSign(UploadRequest request, FileNamesResult input) throws Exception{
        return createSignObservable(input, getParams(request));
    }

    /**
     * Supplies the request's ProgressListener as the progress callback for the upload step.
     */
    private ObservableSource<UploadResultModel> uploadFiles(UploadRequest request, SignResultModel input) throws Exception{
        return createUploadObservable(request, input, getGrayInfo(request));
    }

    /**
     * The raw List parameters are passed through unchecked to createShowObservable.
     */
    private ObservableSource<GZFileShowHandler> createShowFilesStep(UploadParamsV2 params, List list, List extend, GrayModelResult input) throws Exception{
        return createShowObservable(params, list, extend, input);
    }

    /**
     * 统一上传接口
     *
     * @param request params
     */
    public void startUpload(final UploadRequest request) {
        // request itself must be non-null, since every check reads request.params. Missing or
        // empty file names fail fast with -4000001 through onUploaded and a monitor report, before
        // any network call.
        if (null == getParams(request) || null == getParams(request).getFileNames() || getParams(request).getFileNames().isEmpty()) {
            getCallback(request).onUploaded(null, null, -4000001, "The request params is null.");
            MonitorReporter.report(getParams(request), MonitorContext.Companion.build(builder -> fillParamsNullContext(request, builder)));
            return;
        }

        // These three values select the gray configuration. The chain then runs gray, prepare,
        // sign and upload in order, each flatMap waiting for the single item of the previous step,
        // with subscription on io and callbacks on the main thread.
        final String bizId = getParams(request).getBizId();
        final String entrance = getParams(request).getToken();
        final int grayModel = getParams(request).getLoginType();

        // 获取灰度文件
        createGrayModelObservable(bizId, entrance, grayModel)
                .flatMap(o -> prepareFiles(request, o))
                .flatMap(o -> requestSign(request, o))
                .flatMap(o -> uploadFiles(request, o))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UploadResultModel>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(UploadResultModel uploadResultModel) {
                        getLogger().info(String.format("[executeUploadInnerV2()] onNext uploadResultModel%s", uploadResultModel));
                        // success comes only from onResults, so successArray holds every uploaded
                        // file. Otherwise both lists and the worker's code are forwarded
                        // unchanged.
                        if (uploadResultModel.success) {
                            getCallback(request).onResults(uploadResultModel.successArray);
                        } else {
                            getLogger().error(String.format("[executeUploadInnerV2()-onNext-fail] reason:%s", uploadResultModel.message));
                            getCallback(request).onUploaded(uploadResultModel.successArray, uploadResultModel.failureArray, uploadResultModel.code, uploadResultModel.message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error from the chain reaches the caller as code -1 with the full
                        // stack trace as its message, whatever code is used for monitoring.
                        getLogger().error(String.format("[executeUploadInnerV2()-onError] error:%s", Log.getStackTraceString(e)));
                        getCallback(request).onUploaded(null, null, -1, Log.getStackTraceString(e));
                        // A MonitorException already carries the params and context built at the
                        // failing step (-4000009, -4000010 or the sign code). Any other throwable
                        // is reported with -40000000.
                        if (e instanceof MonitorException) {
                            MonitorException monitorException = (MonitorException) e;
                            MonitorReporter.report(monitorException.getParams(), monitorException.getUploadContext());
                        } else {
                            MonitorReporter.report(getParams(request), MonitorContext.Companion.build(builder -> fillUploadErrorContext(e, request, builder)));
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public UploadConfig getListener() {
        return this.listener;
    }

    /**
     * Looks up the logger through TechLoggerFactory on every call instead of holding it in a
     * field.
     */
    @Override
    public TechLogger getLogger() {
        return TechLoggerFactory.getLogger(this);
    }

    /**
     * This and the following accessors read UploadRequest's private fields directly, so request
     * must be non-null.
     */
    private static Context getContext(UploadRequest request) {
        return request.context;
    }

    private static GzUploadResultCallback getCallback(UploadRequest request) {
        return request.callback;
    }

    private static ProgressListener getGrayInfo(UploadRequest request) {
        return request.grayInfo;
    }

    private static UploadParamsV2 getParams(UploadRequest request) {
        return request.params;
    }

    private static UploadSignInfo getEmptySignResult(UploadRequest request) {
        return null;
    }

    /**
     * Per-call bundle of Android context, upload params, result callback and optional progress
     * listener, built only through UploadRequestBuilder. All four fields are final.
     */
    public static class UploadRequest {
        private final Context context;
        private final UploadParamsV2 params;
        private final GzUploadResultCallback callback;
        private final ProgressListener grayInfo;

        /**
         * Copies each value out of the builder, so later setGrayInfo calls on the builder do not
         * change a request that is already built.
         */
        private UploadRequest(UploadRequestBuilder builder) {
            this.context = UploadRequestBuilder.getContext(builder);
            this.params = UploadRequestBuilder.getParams(builder);
            this.callback = UploadRequestBuilder.getCallback(builder);
            this.grayInfo = UploadRequestBuilder.getGrayInfo(builder);
            UploadRequestBuilder.getEmptySignResult(builder);
        }

        /**
         * context, params and callback are fixed in the constructor. grayInfo is the only optional
         * value and stays null unless setGrayInfo is called before build.
         */
        public static class UploadRequestBuilder {
            private final Context context;
            private final UploadParamsV2 params;
            private final GzUploadResultCallback callback;
            private ProgressListener grayInfo;

            public UploadRequestBuilder(Context context, UploadParamsV2 params, GzUploadResultCallback callback) {
                this.context = context;
                this.params = params;
                this.callback = callback;
            }

            static Context getContext(UploadRequestBuilder builder) {
                return builder.context;
            }

            static GzUploadResultCallback getCallback(UploadRequestBuilder builder) {
                return builder.callback;
            }

            static ProgressListener getGrayInfo(UploadRequestBuilder builder) {
                return builder.grayInfo;
            }

            static UploadParamsV2 getParams(UploadRequestBuilder builder) {
                return builder.params;
            }

            static UploadSignInfo getEmptySignResult(UploadRequestBuilder builder) {
                return null;
            }

            /**
             * Each call creates a new request from the builder's current values.
             */
            public UploadRequest build() {
                return new UploadRequest(this);
            }

            /**
             * Returns the builder for chaining. The listener set here becomes the ProgressListener
             * handed to the upload worker.
             */
            public UploadRequestBuilder setGrayInfo(ProgressListener grayInfo) {
                this.grayInfo = grayInfo;
                return this;
            }
        }
    }

    /**
     * Output of the gray step. success true means grayModel is non-null and message is empty;
     * false carries the gray error text, or an empty string when the model was merely null.
     */
    private static final class GrayModelResult {
        final boolean success;
        final GrayModel grayModel;
        final String message;

        public GrayModelResult(boolean success, GrayModel grayModel, String message) {
            this.success = success;
            this.grayModel = grayModel;
            this.message = message;
        }

        @Override
        public String toString() {
            return "GrayModelResult{" + "isSuccess=" + success + ", grayModel=" + grayModel + ", message='" + message + '\'' + '}';
        }
    }

    /**
     * Output of the compression step. fileNames is the compressed list or the original one, and
     * grayModel is forwarded from the gray step.
     */
    private static final class FileNamesResult {
        final boolean success;
        final List<String> fileNames;
        final String message;
        final GrayModel grayModel;

        public FileNamesResult(boolean success, List<String> fileNames, String message, GrayModel grayModel) {
            this.success = success;
            this.fileNames = fileNames;
            this.message = message;
            this.grayModel = grayModel;
        }
    }

    /**
     * Output of the sign step: code 0 with signs on success, or the failure code and message with
     * null signs. toString leaves out grayModel.
     */
    private static final class SignResultModel {
        final int code;
        final String message;
        final UploadSignsV2 signs;
        final GrayModel grayModel;

        public SignResultModel(int code, String message, UploadSignsV2 uploadSignsV2, GrayModel grayModel) {
            this.code = code;
            this.message = message;
            this.signs = uploadSignsV2;
            this.grayModel = grayModel;
        }

        @Override
        public String toString() {
            return "SignResultModel{" + "code=" + code + ", message='" + message + '\'' + ", uploadSignsV2=" + signs + '}';
        }
    }

    /**
     * Output of the upload step. success true comes from onResults, with null failureArray and
     * code 0; false comes from onUploaded, with the worker's lists and code.
     */
    private static final class UploadResultModel {
        final boolean success;
        final List<GzUploadResultModel> successArray;
        final List<GzUploadResultModel> failureArray;
        final int code;
        final String message;

        public UploadResultModel(boolean success, List<GzUploadResultModel> successArray, List<GzUploadResultModel> failureArray, int code, String message) {
            this.success = success;
            this.successArray = successArray;
            this.failureArray = failureArray;
            this.code = code;
            this.message = message;
        }

        @Override
        public String toString() {
            return "UploadResultModel{" + "isSuccess=" + success + ", successArray=" + successArray + ", failureArray=" + failureArray + ", code=" + code + ", message='" + message + '\'' + '}';
        }
    }

    /**
     * Initialization-on-demand holder: the JVM loads this class and creates the instance on the
     * first getInstance call, and class initialization guarantees a single instance across
     * threads.
     */
    private static final class InstanceHolder {
        private static final GzFileUploader instance = new GzFileUploader();

        static GzFileUploader getInstance() {
            return InstanceHolder.instance;
        }
    }

    /**
     * Unlike the other fillers, this one tolerates null params, because startUpload reaches it
     * exactly when params may be missing; the endpoint is then null.
     */
    private static MonitorContext.MonitorContextBuilder fillParamsNullContext(UploadRequest input, MonitorContext.MonitorContextBuilder builder) {
        builder.setErrorCode(-4000001);
        builder.setErrMessage("The request params is null.");
        builder.setEndPoint(getParams(input) == null ? null : getParams(input).getEndPoint());
        return builder;
    }

    /**
     * Code -4000009 marks a failed gray lookup. The message is the gray error, and it is empty
     * when the model was only null.
     */
    private static MonitorContext.MonitorContextBuilder fillGrayErrorContext(GrayModelResult input, UploadRequest input2, MonitorContext.MonitorContextBuilder builder) {
        builder.setErrorCode(-4000009);
        builder.setErrMessage(input.message);
        builder.setEndPoint(getParams(input2).getEndPoint());
        return builder;
    }

    /**
     * Code -4000010 marks a failed file preparation step.
     */
    private static MonitorContext.MonitorContextBuilder fillCheckErrorContext(FileNamesResult input, UploadParamsV2 input2, MonitorContext.MonitorContextBuilder builder) {
        builder.setErrorCode(-4000010);
        builder.setErrMessage(input.message);
        builder.setEndPoint(input2.getEndPoint());
        return builder;
    }

    /**
     * Uses the sign result's own code and message, so a failed sign call is reported with the code
     * the worker returned.
     */
    private static MonitorContext.MonitorContextBuilder fillSignErrorContext(SignResultModel input, UploadRequest input2, MonitorContext.MonitorContextBuilder builder) {
        builder.setErrorCode(input.code);
        builder.setErrMessage(input.message);
        builder.setEndPoint(getParams(input2).getEndPoint());
        return builder;
    }

    /**
     * Catch-all for throwables that are not MonitorException, reported with code -40000000 and the
     * throwable's message.
     */
    private static MonitorContext.MonitorContextBuilder fillUploadErrorContext(Throwable input, UploadRequest input2, MonitorContext.MonitorContextBuilder builder) {
        builder.setErrMessage(input.getMessage());
        builder.setErrorCode(-40000000);
        builder.setEndPoint(getParams(input2).getEndPoint());
        return builder;
    }
}
