// Stand-in for the object-storage SDK: a bucket is a folder under the service context's files dir.
// A task copies its source to its target on a worker thread, one slice at a time, through a
// ".part" file that becomes the target only when complete.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public abstract class COSXMLTask {
    private final CosXmlService service;
    private final int sliceSize;
    private final File source;
    private final File target;

    private CosXmlProgressListener progressListener;
    private CosXmlResultListener resultListener;
    private TransferStateListener stateListener;
    private boolean paused = false;
    private boolean canceled = false;

    COSXMLTask(CosXmlService service, long sliceSize, File source, File target) {
        this.service = service;
        this.sliceSize = (int) sliceSize;
        this.source = source;
        this.target = target;
        new Thread(this::run, "cos-transfer").start();
    }

    public synchronized void setCosXmlProgressListener(CosXmlProgressListener listener) {
        progressListener = listener;
        notifyAll();
    }

    public synchronized void setCosXmlResultListener(CosXmlResultListener listener) {
        resultListener = listener;
        notifyAll();
    }

    public synchronized void setTransferStateListener(TransferStateListener listener) {
        stateListener = listener;
        notifyAll();
    }

    /** Stops after the current slice. */
    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        notifyAll();
    }

    /** Stops after the current slice and leaves no partial target. */
    public synchronized void cancel() {
        canceled = true;
        notifyAll();
    }

    private void run() {
        try {
            // Listeners are set after upload() or download() returns: nothing starts before them.
            synchronized (this) {
                // This stub waits until all three listeners are set, so a task that never gets one
                // never starts. The object-storage SDK instead runs a transfer whether or not
                // listeners are registered.
                while (progressListener == null || resultListener == null || stateListener == null)
                    wait();
            }
            stateListener.onStateChanged(TransferState.WAITING);
            QCloudLifecycleCredentials credentials;
            try {
                credentials = service.getCredentialProvider().getCredentials();
            } catch (Exception e) {
                fail(new CosXmlClientException(e.toString()), null);
                return;
            }
            if (credentials == null || credentials.getSecretId() == null || credentials.getSecretId().isEmpty()) {
                fail(null, new CosXmlServiceException("InvalidAccessKeyId: no secret id"));
                return;
            }
            if (!source.isFile()) {
                fail(new CosXmlClientException("source not found: " + source), null);
                return;
            }
            target.getParentFile().mkdirs();
            File part = new File(target.getPath() + ".part");
            stateListener.onStateChanged(TransferState.IN_PROGRESS);
            boolean done = copy(part);
            if (!done) {
                part.delete();
                stateListener.onStateChanged(TransferState.CANCELED);
                return;
            }
            Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            stateListener.onStateChanged(TransferState.COMPLETED);
            resultListener.onSuccess(new CosXmlRequest(), new CosXmlResult());
        } catch (Exception e) {
            fail(new CosXmlClientException(e.toString()), null);
        }
    }

    /** Returns false when canceled. */
    private boolean copy(File part) throws Exception {
        long total = source.length();
        long complete = 0;
        byte[] slice = new byte[sliceSize];
        try (FileInputStream in = new FileInputStream(source); FileOutputStream out = new FileOutputStream(part)) {
            while (complete < total) {
                if (!awaitTurn())
                    return false;
                int count = in.readNBytes(slice, 0, slice.length);
                out.write(slice, 0, count);
                complete += count;
                progressListener.onProgress(complete, total);
            }
        }
        return awaitTurn();
    }

    /** Waits while paused; false once canceled. Listeners are called outside the lock. */
    private boolean awaitTurn() throws InterruptedException {
        synchronized (this) {
            if (!paused || canceled)
                return !canceled;
        }
        stateListener.onStateChanged(TransferState.PAUSED);
        synchronized (this) {
            while (paused && !canceled)
                wait();
            if (canceled)
                return false;
        }
        stateListener.onStateChanged(TransferState.IN_PROGRESS);
        return true;
    }

    private void fail(CosXmlClientException clientException, CosXmlServiceException serviceException) {
        stateListener.onStateChanged(TransferState.FAILED);
        resultListener.onFail(new CosXmlRequest(), clientException, serviceException);
    }
}
