/*
 * Runs as an AsyncTask that writes up to four image byte arrays to .jpg files, then uploads each
 * file in its own multipart POST to ImageUpload.aspx. onPreExecute runs on the UI thread: it picks
 * a storage folder, writes the files into the _image_file_list slot matching each image's
 * position, and shows a progress dialog with a Cancel button. doInBackground walks that array and
 * returns "Uploaded" or "Error". onPostExecute closes the dialog and turns that result into a
 * toast. File names combine the post id, user id, a per-task timestamp and the slot index.
 */
package com.application.yibeals.Connections;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Upload_Image extends AsyncTask<Void, Integer, String> {

    private final String DEBUG_UPLOAD = "YIBEAL_IMAGE_UPLOAD";
    private static String IMAGE_DIRECTORY_NAME = "Yibeal/Images";
    /**
     * Built per instance by appending the upload page path to JSONParser.SERVER_URL.
     */
    private String upLoadServerUri = JSONParser.SERVER_URL + "/TestServiceV1/ImageUpload.aspx";

    private ProgressDialog prgdialog;

    private long totalSize;
    private Context _context;
    /**
     * Slot i holds the file for image i+1, or null if that image was absent or could not be
     * written; uploadFile skips the null slots.
     */
    File[] _image_file_list = new File[4];
    byte[] _Image_1 = null;
    byte[] _Image_2 = null;
    byte[] _Image_3 = null;
    byte[] _Image_4 = null;

    String FileName = "";
    File mediaStorageDir = null;
    /**
     * Taken when the task object is constructed, so every file from one task shares this timestamp
     * and differs only by index.
     */
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    int _post_id, _user_id;

    public Upload_Image(Context context,
                        int post_id,
                        int user_id,
                        byte[] Image_1,
                        byte[] Image_2,
                        byte[] Image_3,
                        byte[] Image_4) {

        _context = context;
        _post_id = post_id;
        _user_id = user_id;
        _Image_1 = Image_1;
        _Image_2 = Image_2;
        _Image_3 = Image_3;
        _Image_4 = Image_4;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The public external folder is used only when storage is mounted; otherwise the files go
        // under the app's private files directory.
        if (isExternalStorageAvailable()) {
            mediaStorageDir = new File(Environment.getExternalStorageDirectory(), IMAGE_DIRECTORY_NAME);
        } else {
            mediaStorageDir = new File(_context.getFilesDir(), IMAGE_DIRECTORY_NAME);
        }

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.e(IMAGE_DIRECTORY_NAME, "Oops! Failed create Cannot Upload Pictures. Post Added Without Pictures" + IMAGE_DIRECTORY_NAME + " directory");
                cancel(true);
            }
        }

        // Write each given image to a file
        if (_Image_1 != null)
            createFile(_Image_1, 0);

        if (_Image_2 != null)
            createFile(_Image_2, 1);

        if (_Image_3 != null)
            createFile(_Image_3, 2);

        if (_Image_4 != null)
            createFile(_Image_4, 3);

        prgdialog = new ProgressDialog(_context);
        prgdialog.setTitle("Image Uploading.");
        // set progress dialog cancelable false.
        prgdialog.setCancelable(false);
        // add cancel button in progress dialog.
        prgdialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    //if form uploading is cancel then stop current uploading process.
                    Upload_Image.this.cancel(true);
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        prgdialog.setIndeterminate(false);
        // show progress dialog.
        prgdialog.show();
    }

    @Override
    protected String doInBackground(Void... voids) {
        return uploadFile();
    }

    @SuppressWarnings("deprecation")
    private String uploadFile() {
        String responseString = "Error";

        HttpParams httpParams = new BasicHttpParams();
        // Each limit is 20000 ms, that is 20 seconds: one for getting a pooled connection, one for
        // connecting, and one for waiting on socket reads.
        ConnManagerParams.setTimeout(httpParams, 20000);
        HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
        HttpConnectionParams.setSoTimeout(httpParams, 20000);
        HttpClient httpclient = new DefaultHttpClient(httpParams);
        // One HttpPost is reused for every file; only its entity is replaced before each execute.
        HttpPost httppost = new HttpPost(upLoadServerUri);

        try {
            // Files go out in slot order. The first non-200 reply returns "Error" at once, so
            // later files are not sent, while earlier ones are already uploaded. If every slot is
            // null, the loop sends nothing and the result stays "Error". In that case the user
            // sees the failure toast.
            for (File image_file : _image_file_list) {
                if (image_file != null) {
                    Log.d(DEBUG_UPLOAD, "New Image Name while Uploading :" + image_file.getName());
                    MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                    builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    builder.addPart("image", new FileBody(image_file));
                    totalSize = image_file.length();
                    httppost.setEntity(builder.build());
                    HttpResponse response = httpclient.execute(httppost);
                    // Frees the connection for the next picture's request
                    if (response.getEntity() != null) {
                        response.getEntity().consumeContent();
                    }
                    // Only status 200 counts as success; any other code, even another 2xx, ends
                    // the upload with "Error".
                    if (response.getStatusLine().getStatusCode() == 200) {
                        responseString = "Uploaded";
                        Log.d("Raise Gcn >>> ", "Image Uploaded Successfully.");
                    } else {
                        return "Error";
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // An exception on any file gives "Error" for the whole task, even if earlier files
            // were already accepted.
            responseString = "Error";
        }
        return responseString;
    }

    @Override
    protected void onPostExecute(String result) {

        super.onPostExecute(result);
        prgdialog.dismiss();
        // The result is never null, since uploadFile only returns one of its two literal strings.
        if (result.equals("Uploaded")) {
            Toast.makeText(_context.getApplicationContext(), "Post Add and Image Uploaded Successfully!!!", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(_context.getApplicationContext(), "Post Added. Error in Uploading Images", Toast.LENGTH_LONG).show();
        }

    }

    private boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private void createFile(byte[] image_file, int i) {
        // For example, post 12, user 7 and index 0 give the name "12-7-image_" + timeStamp +
        // "_0.jpg".
        FileName = _post_id + "-" + _user_id + "-" + "image_" + timeStamp + "_" + i + ".jpg";
        File newFile = new File(mediaStorageDir.getPath() + File.separator + FileName);
        try {
            mediaStorageDir.createNewFile();
            // try-with-resources closes the stream even when the write throws. In that case the
            // catch below runs and the slot is not filled.
            try (FileOutputStream fo = new FileOutputStream(newFile)) {
                fo.write(image_file);
            }
            // Only a file written whole is queued for upload
            _image_file_list[i] = newFile;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
