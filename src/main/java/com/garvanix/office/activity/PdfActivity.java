/*
 * Shows a PDF downloaded from the URL passed in the "url" intent extra. initUI starts a background
 * thread that sends an HTTP GET with 10-second connect and read timeouts. On a 200 response the
 * thread wraps the body in a buffered stream and posts message 2 to the main-thread handler, which
 * passes that stream to PDFView for rendering. The destroyed flag, read and written under the
 * activity's monitor, decides whether the worker posts that message or closes the stream;
 * onDestroy sets the flag, drops pending messages and closes both streams.
 */
package com.garvanix.office.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.garvanix.office.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PdfActivity extends RefreshBaseActivity implements View.OnClickListener {

    private PDFView pdfView;
    /**
     * Raw response body, kept so onDestroy can close it.
     */
    private InputStream inputStream;
    /**
     * Buffered wrapper around inputStream; this is what the viewer reads from.
     */
    private BufferedInputStream bufferedInputStream;
    private File pdf;
    /**
     * Written only inside synchronized(this) in onDestroy and read under the same lock in the
     * worker, so the worker's check and its post cannot interleave with teardown.
     */
    private boolean destroyed;


    @Override
    protected int getLayoutId() {
        return R.layout.pdf;
    }
    @Override
    protected void initUI() {
        try{
            ((TextView)findViewById(R.id.toolbar_title)).setText("详情");
            findViewById(R.id.toolbar_cancel).setOnClickListener(this);
            pdfView= (PDFView) findViewById(R.id.imPdfView);
            // The download runs on a new thread because Android forbids network access on the main
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        // A missing extra makes the URL constructor throw; the catch below
                        // swallows it and nothing is shown.
                        URL url=new URL(getIntent().getStringExtra("url"));
                        HttpURLConnection httpURLConnection= (HttpURLConnection) url.openConnection();
                        httpURLConnection.setRequestMethod("GET");
                        httpURLConnection.setDoInput(true);
                        httpURLConnection.setConnectTimeout(10000);
                        httpURLConnection.setReadTimeout(10000);
                        httpURLConnection.connect();
                        // Any other status disconnects and leaves the viewer empty.
                        if(httpURLConnection.getResponseCode()==HttpURLConnection.HTTP_OK){
                            inputStream=httpURLConnection.getInputStream();
                            bufferedInputStream=new BufferedInputStream(inputStream);
                            // Locks the same object as onDestroy. Either the message is posted
                            // before teardown, and removeCallbacksAndMessages then drops it, or
                            // the worker sees destroyed and closes the stream itself.
                            synchronized (PdfActivity.this){
                                if(destroyed){
                                    bufferedInputStream.close();
                                }else{
                                    handler.sendEmptyMessage(2);
                                }
                            }
                        }else{
                            httpURLConnection.disconnect();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }).start();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Bound to the main thread because it is created during construction; PDFView must be driven
     * from there.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    try{
                        pdfView.fromFile(pdf)
                                .swipeHorizontal(false)
                                .enableDoubletap(true)
                                .enableSwipe(true)
                                .defaultPage(0).enableAnnotationRendering(true)
                                .scrollHandle(new DefaultScrollHandle(PdfActivity.this))
                                .onError(new OnErrorListener() {
                                    @Override
                                    public void onError(Throwable t) {
                                        String s=t.getMessage();
                                    }
                                })
                                .load();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                // Loads the downloaded stream with vertical scrolling, double tap, annotations and
                // a scroll handle, starting on page 0.
                case 2:
                    try{
                        pdfView.fromStream(bufferedInputStream)
                                .swipeHorizontal(false)
                                .enableDoubletap(true)
                                .enableSwipe(true)
                                .defaultPage(0).enableAnnotationRendering(true)
                                .scrollHandle(new DefaultScrollHandle(PdfActivity.this))
                                .onError(new OnErrorListener() {
                                    @Override
                                    public void onError(Throwable t) {
                                        String s=t.getMessage();
                                    }
                                })
                                .load();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            if(handler!=null){
                // The flag is set before pending messages are removed, so a worker finishing later
                // closes its stream instead of posting to a handler whose queue was already
                // cleared.
                synchronized (this){
                    destroyed=true;
                }
                // Drops a pending message 2 so the handler does not start loading into a destroyed
                // activity's view.
                handler.removeCallbacksAndMessages(null);
                // Both the raw and buffered streams are closed, whichever of them the worker
                // managed to create.
                if(inputStream!=null){
                    inputStream.close();
                }
                if(bufferedInputStream!=null){
                    bufferedInputStream.close();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void getData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_cancel:
                finish();
                break;
        }
    }
}
