/*
 * Holds one HTTP request's settings, copied in at construction, and run() sends it on a new
 * background thread with HttpURLConnection and reports the outcome through static MyActivity
 * callbacks. When sendHeaders is true, status and headers come first, then the body arrives in
 * chunks through onResponseData, then onResponseFinish; otherwise the whole body is buffered and
 * delivered in one newResponse call. The direct flag decides whether each callback runs on the
 * worker thread or is queued onto the GLSurfaceView's GL thread. On a timeout or other
 * IOException, finish() sends a failure in the shape that matches the mode, which is remembered in
 * mIndividualCallbacks.
 */
package jp.co.welrenix.battlecats;

import android.opengl.GLSurfaceView;
import android.util.Log;
import android.webkit.CookieManager;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class HttpRequestTask {
    /**
     * Passed back in every callback so the receiver can match responses to requests.
     */
    private int mHandle = 0;
    private String mMethod = null;
    private URL mUrl = null;
    /**
     * In seconds; only the connect timeout uses it, after converting to milliseconds.
     */
    private float mTimeout = 60.0f;
    /**
     * run() iterates this map without a null check, so it must be non-null, and each key and value
     * is cast to String when applied.
     */
    private HashMap mHeaders = null;
    private byte[] mBody = null;
    private String mCookies[] = null;
	
	/**
	 * Written by run() before the thread starts, so finish() can choose between onResponseFinish
	 * and newResponse for a failure.
	 */
	private boolean mIndividualCallbacks = false;
	
	HttpRequestTask(int handle,
                         String method,
                         URL url,
                         float timeout,
                         HashMap headers,
                         ByteBuffer body,
                         String cookies[]) {
        mHandle = handle;
        mMethod = method;
        mUrl = url;
        mTimeout = timeout;
        mHeaders = headers;

        // get(byte[]) reads capacity() bytes from the current position, so the buffer needs that
        // many remaining (a fresh buffer at position 0), or it throws BufferUnderflowException; it
        // also advances the caller's buffer.
        if (body != null) {
            mBody = new byte[body.capacity()];
            body.get(mBody);
        }
        // An empty array leaves mCookies null, so no Cookie header is added.
        if (cookies != null && cookies.length>0) {
            mCookies = new String[cookies.length];
            for (int i = 0; i < cookies.length; i++) {
                mCookies[i] = cookies[i];
            }
        }
    }
	
	int getHandle(){
		return mHandle;
	}
	
	void run(final GLSurfaceView glView, final boolean sendHeaders, final boolean direct) {
		mIndividualCallbacks = sendHeaders;
        (new Thread(new Runnable() {
            public void run() {				
				HttpURLConnection connection = null;
				
				try {
					
					connection = (HttpURLConnection) mUrl.openConnection();
					// The read timeout is fixed at 10 s; only the connect timeout follows
					// mTimeout, e.g. 2.5 gives 2500 ms.
					connection.setReadTimeout(10000);
					connection.setConnectTimeout((int)(mTimeout * 1000));
					
					if (mBody != null && mBody.length > 0) {
						// Fixed-length streaming sends a Content-Length and streams the body
						// instead of buffering it; it must be set before the connection is made.
						connection.setDoOutput(true);
						connection.setFixedLengthStreamingMode(mBody.length);
					}
					
					
					connection.setRequestMethod(mMethod);
					
					//cookieの設定
					if (mCookies != null && mCookies.length>0){
						// The cookies go into the shared WebView CookieManager for this URL, and
						// the manager's whole cookie string for the URL becomes the Cookie header,
						// so cookies stored earlier for it are sent too.
						CookieManager cookieManager = CookieManager.getInstance();
						cookieManager.setAcceptCookie(true);
						for (int i = 0 ; i < mCookies.length; i++) {
							cookieManager.setCookie(mUrl.toString(), mCookies[i]);
						}
						//リクエストヘッダーに追加
						connection.addRequestProperty("Cookie", cookieManager.getCookie(mUrl.toString()));
					}
					
					//ヘッダーの設定
					Iterator itr = mHeaders.entrySet().iterator();
					while (itr.hasNext()) {
						Map.Entry hdr = (Map.Entry) itr.next();
						// setRequestProperty replaces an existing value, so a "Cookie" entry here
						// overrides the one added above.
						connection.setRequestProperty((String)hdr.getKey(), (String)hdr.getValue());
					}
					
					connection.setUseCaches( false );
					
					if( mBody != null && mBody.length > 0) {
						OutputStream out = connection.getOutputStream();
						int written = 0;
						while (written < mBody.length) {
							// Writes in chunks of at most 64 KiB, e.g. 150000 bytes go out as
							// 65536, 65536 and 18928.
							int size = Math.min(mBody.length - written, 64 * 1024 );
							out.write(mBody, written, size);
							written += size;
						}
						// After setting the request headers and body we send the request to the server.
						out.flush();
						out.close();
					}

					// Here we retrieve the response code from the server.
					final int responseCode = connection.getResponseCode();
					
					final int handle = mHandle;
					
					Map<String, List<String>> headerMap = connection.getHeaderFields();
					JSONObject jsonObject = new JSONObject();
					try {
						
						Iterator<String> it = headerMap.keySet().iterator();
						while (it.hasNext()) {
							String key = it.next();
							// HttpURLConnection reports the status line under a null key, which is
							// skipped; only the first value of each header is kept, so a repeated
							// header such as Set-Cookie loses its later values.
							if (key != null && headerMap.get(key) != null && headerMap.get(key).get(0) != null) {
								jsonObject.put( key, headerMap.get(key).get(0));
							}
						}				
					} catch (JSONException e) {
						// Headers added before the failure are still sent.
						Log.d("RequestObject", "Failed to create header json object");
					}
					final String headers = jsonObject.toString();
					
					// If we have to provide the response headers and status code we call onResponseCodeHeaders in MyActivity.
					if (sendHeaders) {						
						if (direct) {
							MyActivity.onResponseCodeHeaders(handle, responseCode, mUrl.toString(), headers);
						} else {
							glView.queueEvent(new Runnable() {
								public void run() {
									MyActivity.onResponseCodeHeaders(handle, responseCode, mUrl.toString(), headers);
								}
							});
						}

						boolean hadToReadFromErrorStream = false;
						boolean hadError = false;
						try {
							
							// An error status makes getInputStream throw FileNotFoundException,
							// which switches to reading getErrorStream; any other IOException here
							// goes to the outer catch, where finish() reports a failure after
							// onResponseCodeHeaders has already been sent.
							InputStream in = connection.getInputStream();
							if( in != null ){
									byte[] data= new byte[64 * 1024];
									int count = 0;
									while( 0 < (count = in.read(data)) ){
										// The read buffer is reused on the next pass, so each
										// chunk is copied into its own direct buffer of exactly
										// count bytes.
										ByteBuffer buf = ByteBuffer.allocateDirect(count);
										buf.put(data, 0, count);
										sendData(handle, buf);
									}
							}
						} catch (FileNotFoundException e) {
							Log.d("RequestObject", "Failed \"getInputStream()\"");
							hadToReadFromErrorStream = true;
						}

						if (hadToReadFromErrorStream) {
							// The error body goes on as data, like a successful body.
							try {
								InputStream errorStream = connection.getErrorStream();
								if (errorStream != null) {
									ByteArrayOutputStream outStream = new ByteArrayOutputStream();
									byte[] data= new byte[64 * 1024];
									int count = 0;
									while( 0 < (count = errorStream.read(data)) ){
										outStream.write(data, 0, count);
									}
									errorStream.close();
									ByteBuffer errorBody = ByteBuffer.allocateDirect(outStream.size()).put(outStream.toByteArray());
									outStream.close();
									sendData(handle, errorBody);
								}
							} catch (IOException e) {
								Log.d("RequestObject", "Failed to read \"getErrorStream()\"");
								e.printStackTrace();
								hadError = true;
							}
						}

						// hadError is true only when reading the error stream failed; an error
						// status with a readable body finishes with false, and the status is
						// carried by responseCode.
						if (direct) {
							MyActivity.onResponseFinish(handle, hadError);
						} else {
							final boolean finalHadError = hadError;
							glView.queueEvent(new Runnable() {
								public void run() {
									MyActivity.onResponseFinish(handle, finalHadError);
								}
							});
						}
			
					} else {
						InputStream inputStream = null;
						// Stays null when there is no body to read, e.g. when getErrorStream
						// returns null.
						ByteBuffer buf = null;
						boolean hadToReadFromErrorStream = false;
						boolean hadError = false;
						try {
							
							inputStream = connection.getInputStream();
							if (inputStream != null) {
								ByteArrayOutputStream outStream = new ByteArrayOutputStream();
								byte[] data= new byte[64 * 1024];
								int count = 0;
								while( 0 < (count = inputStream.read(data)) ){
									outStream.write(data, 0, count);
								}
								inputStream.close();
								buf = ByteBuffer.allocateDirect(outStream.size());
								buf.put(outStream.toByteArray());
								outStream.close();
							}
						} catch (FileNotFoundException e) {
							Log.d("RequestObject", "Failed \"getInputStream()\"");
							hadToReadFromErrorStream = true;
						}
				
						if (hadToReadFromErrorStream) {
							try {
								InputStream errorStream = connection.getErrorStream();
								if (errorStream != null) {
									ByteArrayOutputStream outStream = new ByteArrayOutputStream();
									byte[] data= new byte[64 * 1024];
									int count = 0;
									while( 0 < (count = errorStream.read(data)) ){
										outStream.write(data, 0, count);
									}
									errorStream.close();
									buf = ByteBuffer.allocateDirect(outStream.size());
									buf.put(outStream.toByteArray());
									
									outStream.close();
								}
							} catch (IOException e) {
								Log.d("RequestObject", "Failed to read \"getErrorStream()\"");
								e.printStackTrace();
								hadError = true;
							}
						}
						
						// If we have to call one callback with all information
						if (direct) {
							MyActivity.newResponse(handle, responseCode, mUrl.toString(), headers, buf, hadError);
						} else {
							final ByteBuffer finalBuf = buf;
							final boolean finalHadError = hadError;
							glView.queueEvent(new Runnable() {
								public void run() {
									MyActivity.newResponse(handle, responseCode, mUrl.toString(), headers, finalBuf, finalHadError);
								}
							});
						}
					}

					// Queued on the GL thread after either mode completes, whatever the value of
					// direct.
					glView.queueEvent(new Runnable() {
						public void run() {
							MyActivity.showLog("通信が終了しました。");
								}
					});
				
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
					
					glView.queueEvent(new Runnable() {
						public void run() {
							MyActivity.showLog("通信がタイムアウトしました。");
								}
					});
					
					// finish() sends the failure callback that the chosen mode expects, so the
					// receiver still gets an end for this handle.
					finish();
					
				} catch (IOException e) {
					e.printStackTrace();
					
					final String message = e.getMessage();
					glView.queueEvent(new Runnable() {
						public void run() {
							MyActivity.showLog("通信処理でエラーが発生しました。(" + message + ")");
								}
					});
					
					finish();
					
				} finally {
					// Runs after success and after failure, releasing the connection.
					if (connection != null) {
						connection.disconnect();
					}
				}
            }
			
			// A streamed chunk of the body, on the worker thread when direct and on the GL thread
			// otherwise.
			private void sendData(final int handle, final ByteBuffer data) {
				if (direct) {
					MyActivity.onResponseData(handle, data);
				} else {
					glView.queueEvent(new Runnable() {
						public void run() {
							MyActivity.onResponseData(handle, data);
						}
					});
				}
			}
			
			// In the single-callback mode the failure is sent as status 0, "{}" headers, a null
			// body and hadError true.
			private void finish() {
				final int handle = mHandle;
				if (mIndividualCallbacks) {
					if (direct) {
						MyActivity.onResponseFinish(handle, true);
					}
					else {
						glView.queueEvent(new Runnable() {
							public void run() {
								MyActivity.onResponseFinish(handle, true);
							}
						});
					}
				} else {
					final String headers = new JSONObject().toString();
				
					if (direct) {
						MyActivity.newResponse(handle, 0, mUrl.toString(), headers, null, true);
					} else {
						glView.queueEvent(new Runnable() {
							public void run() {
								MyActivity.newResponse(handle, 0, mUrl.toString(), headers, null, true);
							}
						});
					}
				}
			}
			
        })).start();
    }
}
