/*
 * Checks for an app upgrade, downloads the package to a fixed file under the app's files
 * directory, resumes interrupted downloads and launches the installer. The shared
 * UpgradeManagerImpl in manager is both the controller callers use and the download callback, and
 * it forwards each download event to the registered listeners. UpgradeCache persists download
 * state in shared preferences. A completed download records its md5, while pauses and errors
 * record progress with an empty md5. startDownload reads that record to report a finished file at
 * once, resume from the saved offset, or restart from zero, and installApk opens the finished
 * file.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.util.ResponseCallback;

import java.io.File;
import java.util.HashSet;

/**
 * 升级相关入口
 */

public class UpgradeManager {

    /**
     * The single instance holds the current upgrade info and downloader for the life of the class.
     */
    public static final UpgradeController manager = new UpgradeManagerImpl();

    /**
     * Snapshot of one download: url and md5, plus the byte count reached and the file timestamp at
     * that moment. load and save use the same preference file and keys.
     */
    private static class UpgradeCache {
        private String url;
        private long progress; // 下载或暂停进度
        private long lastModified; // 下载或暂停时文件的时间戳
        private String md5;

        private UpgradeCache() {

        }

        private UpgradeCache(String url, long progress, long lastModified, String md5) {
            this.url = url;
            this.progress = progress;
            this.lastModified = lastModified;
            this.md5 = md5;
        }

        private void load() {
            SharedPreferences sharedPreferences = MuMuApiImpl.getApplication().getSharedPreferences("netease_mumu_sdk_upgrade_cache", Context.MODE_PRIVATE);
            url = sharedPreferences.getString("url", "");
            progress = sharedPreferences.getLong("progress", 0);
            lastModified = sharedPreferences.getLong("last", 0);
            md5 = sharedPreferences.getString("md5", "");
        }

        /**
         * A match means a finished, unchanged download. url and md5 must be non-empty and equal,
         * the recorded progress must equal the expected size, and the file timestamp must be
         * unchanged. Paused or failed records store an empty md5, so they never match.
         */
        private boolean matches(String url, long progress, long fileLastModified, String md5) {
            return !TextUtils.isEmpty(this.url) && !TextUtils.isEmpty(this.md5)
                    && this.url.equals(url) && this.md5.equals(md5)
                    && this.progress == progress && this.lastModified == fileLastModified;
        }

        private void save() {
            SharedPreferences.Editor editor =
                    MuMuApiImpl.getApplication().getSharedPreferences("netease_mumu_sdk_upgrade_cache", Context.MODE_PRIVATE).edit();
            editor.putString("url", url);
            editor.putLong("progress", progress);
            editor.putLong("last", lastModified);
            editor.putString("md5", md5);
            // apply updates the in-memory preferences at once and writes to disk later, so a
            // following load already sees these values.
            editor.apply();
        }
    }

    private static class UpgradeManagerImpl implements UpgradeController,
            Downloader.DownloadCallback {
        private UpgradeInfo upgradeInfo;
        private UpgradeCache cache;
        /**
         * Being a set, the same listener added twice is registered once, and notification order is
         * not defined.
         */
        private HashSet<UpgradeListener> listeners = new HashSet<>(2);
        /**
         * Created on the first startDownload and reused afterwards. Before that, pause and resume
         * only notify listeners.
         */
        private Downloader.DownloadTask downloader;

        private UpgradeManagerImpl() {
            this.cache = new UpgradeCache();
        }

        private String getResString(int resID) {
            return MuMuApiImpl.getApplication().getString(resID);
        }

        private File getApkFile() {
            return new File(getUpgradeDir(), "mumu_sdk_upgrade.apk");
        }

        private String getUpgradeDir() {
            return MuMuApiImpl.getApplication().getFilesDir().getPath() + File.separator + "mumusdk_upgrade";
        }

        @Override
        public void addListener(UpgradeListener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeListener(UpgradeListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void installApk(Context context) {
            File apkFile = getApkFile();
            if (!apkFile.exists()) {
                return;
            }

            SdkLog.logDebugAll("current version : " + Build.VERSION.SDK_INT);
            Uri data;

            try {
                String packageName = context.getPackageName();
                SdkLog.logDebugAll("current packageName : " + packageName);
                String authority = packageName + ".mumusdk.upgrade.fileprovider";
                data = FileProviderUtil.getUriForFile(context, authority, apkFile);
            } catch (IllegalArgumentException ignored) {
                // 防止FileProvider 的authority定义本地沙盒无法匹配
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                data = Uri.fromFile(apkFile);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets a context that is not an activity start the installer.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //临时授权
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }

        @Override
        public void checkUpgrade(final Activity activity, final UpgradeInfoHandler handler) {
            LoginService.ensureReady(activity, new LoginService.ReadyCallback() {
                @Override
                public void onFail(int errCode, String msg) {
                    SdkLog.logError("upgrade check failed,skip:" + errCode + ":" + msg);
                }

                @Override
                public void onReady(String accessToken) {
                    // Both the login and the upgrade callbacks arrive asynchronously, so each
                    // checks whether the activity is finishing before acting.
                    if (activity.isFinishing()) {
                        return;
                    }

                    MumuApi.getInstance().setChannelInfo(ChannelHolder.getChannel(),
                            activity.getPackageName(), SignatureUtils.getLocalSign(), new ResponseCallback<UpgradeEnvelope>(activity) {
                                @Override
                                public void onError(int errCode, String msg) {
                                    SdkLog.logError("getUpgradeInfo onError [errCode: " + errCode + " msg: " + msg + "]");
                                }

                                @Override
                                public void onSuccess(UpgradeEnvelope envelope) {
                                    SdkLog.logDebugAll("UpgradeEnvelope onSuccess [envelope: " + envelope + "]");

                                    if (activity.isFinishing()) {
                                        return;
                                    }

                                    if (envelope != null && envelope.isNeedUpdate()) {
                                        handler.onHandle(envelope);
                                    } else {
                                        // 没有更新的版本，检查是否有已下载的安装文件并删除
                                        File apkFile = getApkFile();
                                        // The toast appears only when a leftover package existed
                                        // and was actually deleted.
                                        if (apkFile.exists() && apkFile.delete()) {
                                            ToastUtil.showToastRes(ResourceUtil.getResourceId("string", "mumu_sdk_upgrade_clear_tips"));
                                        }
                                    }
                                }
                            });
                }
            });
        }

        @Override
        public void startDownload(UpgradeInfo upgradeInfo, boolean forceDownload) {
            this.upgradeInfo = upgradeInfo;
            File apkFile = getApkFile();
            // The stored record is reloaded on every call, because pause and error callbacks may
            // have replaced it since the last download.
            cache.load();
            if (downloader == null) {
                downloader = Downloader.create();
            }

            // forceDownload 用于是否强制重新下载
            if (forceDownload || !cache.matches(upgradeInfo.getUrl(), upgradeInfo.getSize(),
                    apkFile.lastModified(), upgradeInfo.getMd5())) {

                // Resume offset example: a download paused at 5,000,000 bytes with file timestamp
                // T resumes from 5,000,000 when it is not forced, the url is unchanged, the file
                // exists as a regular file and its timestamp is still T. Any mismatch, or a forced
                // download, restarts at 0.
                long progress = !forceDownload && cache.url.equals(upgradeInfo.getUrl())
                        && apkFile.exists() && apkFile.isFile()
                        && cache.lastModified == apkFile.lastModified()
                        ? cache.progress : 0;

                downloader.start(new Downloader.DownloadRequest(upgradeInfo.getUrl(), getUpgradeDir(),
                        "mumu_sdk_upgrade.apk", upgradeInfo.getSize(), progress));  // 开启下载进程
                downloader.setCallback(this);

                for (UpgradeListener listener : listeners) {
                    listener.onStart(upgradeInfo);
                }
            } else {
                // A matching complete file is reported as started and then complete, with nothing
                // downloaded.
                for (UpgradeListener listener : listeners) {
                    listener.onStart(upgradeInfo);
                }

                for (UpgradeListener listener : listeners) {
                    listener.onDownloadComplete();
                }
            }
        }

        @Override
        public void pause() {
            final Downloader.DownloadTask downloader = this.downloader;
            if (downloader != null) {
                downloader.pause();
            }
            for (UpgradeListener listener : listeners) {
                listener.onPaused();
            }
        }

        @Override
        public void onFileDownloaded(File file) {
            // Records the real file length and timestamp together with the md5. A later
            // startDownload skips downloading only if that length equals the size it expects and
            // the timestamp is unchanged.
            if (upgradeInfo != null) {
                new UpgradeCache(upgradeInfo.getUrl(), file.length(), file.lastModified(),
                        upgradeInfo.getMd5()).save();
            }
            for (UpgradeListener listener : listeners) {
                listener.onDownloadComplete();
            }
        }

        @Override
        public boolean isFileValid(File file) {
            // With no upgrade info, no file is valid; otherwise validity is an md5 comparison
            // against the expected hash.
            return upgradeInfo != null && FileMd5.verifyMd5(file, upgradeInfo.getMd5());
        }

        @Override
        public void onDownloadPaused(long progress) {
            if (upgradeInfo != null) {
                new UpgradeCache(upgradeInfo.getUrl(), progress, getApkFile().lastModified(), "").save(); // 记录暂停时的进度
            }
            for (UpgradeListener listener : listeners) {
                listener.onPaused();
            }
        }

        @Override
        public void resume() {
            if (downloader != null) {
                downloader.resume();
            }
            for (UpgradeListener listener : listeners) {
                listener.onResumed();
            }
        }

        @Override
        public void onDownloadProgress(long progress, long total) {
            for (UpgradeListener listener : listeners) {
                listener.onProgress(progress, total);
            }
        }

        @Override
        public void onDownloadError(int errorCode, long progress) {
            if (upgradeInfo != null) {
                // Progress is saved before the code is mapped, so even a code that throws below
                // has already persisted the resume point.
                new UpgradeCache(upgradeInfo.getUrl(), progress, getApkFile().lastModified(), "").save();
            }
            String errorMsgId;

            switch (errorCode) {
                case Downloader.ERR_USER_CANCEL:
                    errorMsgId = "mumu_sdk_upgrade_err_user_cancel";
                    break;
                case Downloader.ERR_NET:
                    errorMsgId = "mumu_sdk_upgrade_err_net_error";
                    break;
                case Downloader.ERR_NO_SPACE:
                    errorMsgId = "mumu_sdk_upgrade_err_no_space";
                    break;
                case Downloader.ERR_CHECK:
                    errorMsgId = "mumu_sdk_upgrade_err_check_error";
                    break;
                case Downloader.ERR_UNKNOWN:
                    errorMsgId = "mumu_sdk_upgrade_err_unknow_error";
                    break;
                case Downloader.ERR_TIMEOUT:
                    errorMsgId = "mumu_sdk_upgrade_connection_timeout";
                    break;
                default:
                    // An unrecognised code throws instead of notifying listeners.
                    throw new IllegalArgumentException("unknown error code");
            }
            // The message is looked up by resource name when the error happens.
            String msg = getResString(ResourceUtil.getResourceId("string", errorMsgId));
            for (UpgradeListener listener : listeners) {
                listener.onError(errorCode, msg);
            }
        }
    }

    public interface UpgradeInfoHandler {
        void onHandle(UpgradeEnvelope upgradeEnvelope);
    }

    public interface UpgradeListener {
        void onStart(UpgradeInfo upgradeInfo);

        void onError(int errorCode, String msg);

        void onProgress(long progress, long total);

        void onDownloadComplete();

        void onPaused();

        void onResumed();
    }

    public interface UpgradeController {
        /**
         * An available upgrade is reported only through the handler. Failures and no-update
         * results are logged, and in the no-update case a leftover package is deleted.
         */
        void checkUpgrade(Activity activity, UpgradeInfoHandler envelope);

        // forceDownload - 强制重新下载
        void startDownload(UpgradeInfo upgradeInfo, boolean forceDownload);

        void pause();

        void addListener(UpgradeListener listener);

        void removeListener(UpgradeListener listener);

        void resume();

        void installApk(Context context);
    }
}
