/*
 * Sends a local file and form fields to a server as a multipart POST and returns the reply text.
 * uploadFile builds the body with HttpClient's MultipartEntity, picks the file part's MIME type
 * from a numeric kind and deletes images after sending. uploadFileStream writes the same layout by
 * hand over HttpURLConnection. Both send the caller's cookie string in a Cookie header, URL-encode
 * every field value, name the file part uploadfile and use 10-second timeouts.
 */
package com.belnevo.util.media;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class UploadUtil {
	private static final String TAG = "uploadFile";
	/**
	 * In milliseconds; used for both the connect and the read or socket timeout.
	 */
	private static final int TIME_OUT = 10 * 1000; // 超时时间
	private static final String CHARSET = "UTF-8"; // 设置编码
	/**
	 * MIME types for the file part, chosen by the type argument of uploadFile.
	 */
	private static final String File_Type_IMG = "image/*"; // 图片类型
	private static final String File_Type_Audio = "audio/*"; // 语音类型
	private static final String File_Type_File = "*/*"; // 文件类型

	/**
	 * Android上传文件到服务端 （http请求）
	 * 
	 * @param uploadfile
	 *            需要上传的文件
	 * @param RequestURL
	 *            请求的rul
	 * @return 返回响应的内容
	 * @throws IOException 
	 * @throws ClientProtocolException 
	 */
	@SuppressWarnings("deprecation")
	public static String uploadFile(String cookie, List<NameValuePair> params, File uploadfile, String RequestURL, int type) throws ClientProtocolException, IOException {
		String result = "";
		// 使用HttpClient发送httpPost
		HttpClient httpclient = new DefaultHttpClient();
		// 声明httppost
		HttpPost httpPost = new HttpPost(RequestURL);
		// Connection and socket timeouts of 10 s each; when one expires, the caller gets an
		// IOException.
		HttpParams httpParams = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIME_OUT);
		HttpConnectionParams.setSoTimeout(httpParams, TIME_OUT);
		// 设置请求头内容 Cookie等
		httpPost.addHeader("enctype", "multipart/form-data; boundary=" + UUID.randomUUID().toString());
		httpPost.addHeader("User-Agent", "imgfornote");
		httpPost.addHeader("Charset", CHARSET);// 设置编码
		httpPost.addHeader("Cookie", cookie);
		// 设置MultipartEntity
		MultipartEntity entity = new MultipartEntity();
		// 使用 parms 储存键值对
		if (!params.isEmpty()) {
			for (NameValuePair p_item : params) {
				// 解决乱码
				StringBody stringBody = new StringBody(URLEncoder.encode(p_item.getValue(), CHARSET));
				entity.addPart(p_item.getName(), stringBody);
			}
		}
		String fileType = File_Type_IMG;
		if(type == 0){
			fileType = File_Type_IMG;
		}else if(type == 1){
			fileType = File_Type_Audio;
		}else if(type == 2){
			fileType = File_Type_File;
		}
		FileBody fileBody = new FileBody(uploadfile, uploadfile.getName(), fileType, CHARSET);
		entity.addPart("uploadfile", fileBody);
		httpPost.setEntity(entity);
		// Only a 200 reply yields the body; any other code returns "" without an exception.
		HttpResponse httpResponse = httpclient.execute(httpPost);
		// 检验服务器返回码
		if (200 == httpResponse.getStatusLine().getStatusCode()) {
			// 从中取得返回的结果
			HttpEntity httpEntity = httpResponse.getEntity();
			if (entity != null) {
				result = EntityUtils.toString(httpEntity);
			}
		}
		// 关闭连接 ,释放资源
		httpclient.getConnectionManager().shutdown();
		// Image files (type 0) are deleted once the request has returned, whatever its status
		// code.
		if(type == 0){
			uploadfile.delete();
		}
		return result;
	}

	/**
	 * 
	 * @param params
	 *            键值对
	 * @param file
	 *            上传的文件（需要注意文件路径）
	 * @param RequestURL
	 *            请求地址
	 * @return 响应正文
	 */
	public static String uploadFileStream(String cookie, List<NameValuePair> params, File file, String RequestURL) {
		String result = null;
		// One random boundary per request is shared by the Content-Type header and every delimiter
		// in the body.
		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
		String PREFIX = "--", LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data"; // 内容类型
		try {
			URL url = new URL(RequestURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("Charset", CHARSET); // 设置编码
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type",
					CONTENT_TYPE + ";boundary=" + BOUNDARY);
			conn.setRequestProperty("Cookie", cookie);
			conn.connect();
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			String str_item = "";
			String combined_params = "";
			// 使用 parms 储存键值对
			if (!params.isEmpty()) {
				// Each field becomes its own part. The field id=7, for example, is written as
				// "--B\r\nContent-Disposition: form-data; name=\"id\"\r\n\r\n7\r\n", where B is
				// the boundary. All field parts come before the file part.
				for (NameValuePair p_item : params) {
					// 每个键值对作为一个表单部分，写在文件之前
					str_item = PREFIX + BOUNDARY + LINE_END
							+ "Content-Disposition: form-data; name=\"" + p_item.getName() + "\"" + LINE_END + LINE_END
							+ URLEncoder.encode(p_item.getValue(),CHARSET) + LINE_END;
					// URLEncoder.encode(p_item.getValue()) 解决 Android提交乱码问题
					combined_params += str_item;
				}
			}
			// getBytes uses the platform default charset for the field text and the part headers.
			byte[] postData = combined_params.getBytes();
			dos.write(postData);
			// 开始发送文件
			if (file != null) {
				// The file part follows the fields, and the closing delimiter --B-- ends the body.
				// With a null file none of this is written, and the method returns null.
				StringBuffer sb = new StringBuffer();
				sb.append(PREFIX);// 开始边界线1行
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				/**
				 * 这里重点注意： name里面的值为服务器端需要key 只有这个key 才可以得到对应的文件
				 * filename是文件的名字，包含后缀名的 比如:abc.png
				 */
				sb.append("Content-Disposition: form-data; name=\"uploadfile\"; filename=\"" + file.getName()
						+ "\"" + LINE_END);
				sb.append("Content-Type: application/octet-stream; charset="
						+ CHARSET + LINE_END);
				sb.append(LINE_END);
				dos.write(sb.toString().getBytes());
				// File bytes are copied in 1 KB chunks, straight after the blank line that ends
				// the part headers.
				InputStream is = new FileInputStream(file);
				byte[] bytes = new byte[1024];
				int len = 0;
				while ((len = is.read(bytes)) != -1) {
					dos.write(bytes, 0, len);
				}
				is.close();
				dos.write(LINE_END.getBytes());
				// 结束边界线2行
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
						.getBytes();
				dos.write(end_data);
				dos.flush();
				dos.close();
				/**
				 * 获取响应码并读取响应的流
				 */
				int res = conn.getResponseCode();
				Log.e(TAG, "response code:" + res);
				Log.e(TAG, "request success");
				// The body is read whatever the response code; for error codes getInputStream
				// throws, and the IOException catch turns that into a null result.
				InputStream input = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(input, CHARSET));
				StringBuffer sb1 = new StringBuffer();
				int ch;
				while ((ch = reader.read()) != -1) {
					sb1.append((char) ch);
				}
				result = sb1.toString();
				Log.e(TAG, "result : " + result);
				return result;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The result is null when the URL is malformed, on any I/O failure, or when file is null.
		return result;
	}

}
