/*
 * Downloads files over HTTP in fixed-size byte-range blocks written straight into one preallocated
 * file, and also fetches whole responses, caches them in the app's external cache by URL hash, and
 * derives file names from URLs. getHeaderInfo gives a length, getBlockCount turns it into a block
 * count, and createNewRandomAcessFile sizes the target file. downloadNetworkData is then called
 * per block; each call updates progress on the shared DownloadItem and its own DownloadInfo, and a
 * completed block saves the item through storeObjectInDB. Before a named file is opened for
 * writing, checkInsideFolder confirms the name resolves inside its folder. cacheFile and
 * getFileData share one naming rule, so data cached for a URL and folder is read back by the same
 * pair.
 */
package com.drarenex.videodownloader.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.drarenex.videodownloader.DownloadApplication;
import com.drarenex.videodownloader.entity.DownloadInfo;
import com.drarenex.videodownloader.entity.DownloadItem;
import com.drarenex.videodownloader.entity.VideoFromWebData;
import com.drarenex.videodownloader.sqlite.DownloadDBHelper;
import com.drarenex.videodownloader.sqlite.SQLliteUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.zip.GZIPInputStream;

public class VolleyUtils {
    /**
     * Unit of splitting a download; getBlockCount divides a file length by this and rounds up.
     */
    public static final int BLOCK_SIZE = 512 * 1024; // 512 KB

    /**
     * Connect and read timeout in milliseconds for block downloads; a read that stalls longer than
     * 15 seconds throws an IOException.
     */
    public static final int CONN_TIMEOUT = 15 * 1000;

    /**
     * Folder names created under the external cache dir and passed as inFolder to cacheFile and
     * getFileData; getData caches into FOLDER_APP_DATA.
     */
    public static final String FOLDER_IMAGE_CACHE = "imagecache";
    public static final String FOLDER_APP_DATA = "appdata";


    /**
     * Connect and read timeout in milliseconds for getByteDataFromServer, twice the block timeout.
     */
    private static final int APP_ENGINE_DATA_TIME_OUT = 30000;


    /**
     * Fetches the byte range downloadOffSet..maxOffset and writes it at the same offset in the
     * part file, so blocks can finish in any order while sharing one file. Progress goes both to
     * the whole item and to this block's DownloadInfo. Network, file and short-block failures
     * surface as IOException; a deleted item makes it return early without saving.
     */
    public static void downloadNetworkData(String inUrl, long downloadOffSet,
               long maxOffset, String filePartFilePath, String filePartFileName,
               DownloadItem inDownloadItem, DownloadInfo item) throws IOException {

        InputStream in = null;
        RandomAccessFile outputfile = null;
        long pos = 0;

        URL url = new URL(inUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // HTTP range ends are inclusive, so maxOffset is the block's last byte: offset 0 and max
        // 524287 ask for exactly 524288 bytes.
        conn.setRequestProperty("Range", "bytes=" + downloadOffSet + "-"
                + maxOffset); // bytes=100-200
        conn.setConnectTimeout(CONN_TIMEOUT);
        conn.setReadTimeout(CONN_TIMEOUT);

        // 206 Partial Content means the server honoured the range; any other code means writing at
        // the offset would put the wrong bytes there.
        if (conn.getResponseCode() == 206) {
            pos = downloadOffSet;

            checkInsideFolder(filePartFilePath, filePartFileName);
            // Mode "rw" does not truncate, so bytes other blocks already wrote stay in place.
            outputfile = new RandomAccessFile(filePartFilePath + "/"
                    + filePartFileName, "rw");
            outputfile.seek(pos);

            // The file and the stream are closed on every way out: the end, a deletion or an error.
            try {
                in = new BufferedInputStream(conn.getInputStream());

                byte[] data = new byte[512];
                int len = 0;

                // Progress this block counted before is taken back from the item total and reset,
                // so the bytes fetched on this attempt are not counted twice.
                if(item.mDownloadedSize>0) {
                    inDownloadItem.subtractProgess(item.mDownloadedSize);
                    item.mDownloadedSize=0;
                }
                // Stops after maxOffset, the block's last byte, or when the server closes the stream,
                // whichever comes first.
                while (downloadOffSet <= maxOffset) {
                    // Checked before each read, so a deletion stops the block within one 512-byte
                    // read; returning here skips removeDownloading and the database save, while
                    // the finally block still closes both streams.
                    if(inDownloadItem.ismDeleted())
                        return;
                    if ((len = in.read(data, 0, data.length)) == -1)
                        break;
                    // A read may return fewer than 512 bytes, so the offset advances by the count
                    // actually read.
                    downloadOffSet += len;
                    outputfile.write(data, 0, len);
                    inDownloadItem.notifyProgess(len);
                    item.addProgress(len);
                }
            } finally {
                try {
                    outputfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (in != null)
                        in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A stream closed before the block's last byte leaves the block undone: the caller
            // puts it back in the queue as after any other read error.
            if (downloadOffSet <= maxOffset)
                throw new IOException("Block cut short at " + downloadOffSet + " of " + maxOffset);
            // Only a block that reached past maxOffset gets here: it leaves the active list and
            // the item's state is written to the database.
            inDownloadItem.removeDownloading(item);
            storeObjectInDB(inDownloadItem);
        } else {
            // No exception is thrown on this path; the block leaves the active list and goes to
            // the end of the queue so it can be taken up again later.
            inDownloadItem.onDownloadError("Server Error. Resume not Supported.");
            inDownloadItem.removeDownloading(item);
            inDownloadItem.getmDownloadQueue().addLast(item);

        }
    }

    /**
     * Any exception from the insert is swallowed, so a failed save never interrupts a download.
     */
    public static void storeObjectInDB(DownloadItem inDownloadItem){

        try {
            SQLliteUtils.insertObjectToDB(inDownloadItem, DownloadDBHelper.getInstance().getWritableDatabase());
        } catch (Exception e) {

        }
    }

    /**
     * Returns the Content-Length header as reported by HttpURLConnection, which is -1 when the
     * server sends none; no body is read.
     */
    public static long getHeaderInfo(String inUrl) throws IOException {
        URL url = new URL(inUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        int length = conn.getContentLength();
        conn.disconnect();
        return length;
    }

    /**
     * Rounds up so a partial tail gets its own block: 1,200,000 bytes gives 2 full blocks
     * (1,048,576 bytes) and, since that is short, a third; 0 gives 0.
     */
    public static long getBlockCount(long fileLength) {
        long blockcount = fileLength / BLOCK_SIZE;
        if (blockcount * BLOCK_SIZE < fileLength)
            blockcount++;
        return blockcount;
    }

    /**
     * Sizes the file to fileLength up front so each block can seek straight to its offset. A blank
     * name is replaced by one built from the URL's extension. With isCheckFileExits an existing
     * name gets a numbered suffix, e.g. "video.mp4" becomes "video_(2).mp4"; callers must use the
     * returned name, not the one they passed in.
     */
    public static String createNewRandomAcessFile(String fileBlockFilePath, String fileBlockFileName,
        long fileLength, boolean isCheckFileExits, String url) throws IOException {
        RandomAccessFile outputfile;
        new File(fileBlockFilePath).mkdirs();

        if (fileBlockFileName == null || fileBlockFileName.trim().isEmpty()) {
            fileBlockFileName = generateNewFileName(url);
        }

        // The requested name is checked before any suffix is added; the suffix only changes the
        // text before the extension.
        checkInsideFolder(fileBlockFilePath, fileBlockFileName);

        String tempName = fileBlockFileName;

        File file = new File(fileBlockFilePath + "/" + fileBlockFileName);

        if(isCheckFileExits){
            if(file.exists()){
                tempName= createUniqueFileName(file,fileBlockFileName,tempName,fileBlockFilePath);
                file = new File(fileBlockFilePath + "/" + tempName);
                file.createNewFile();
            }else
                file.createNewFile();
        }else
            file.createNewFile();

        outputfile = new RandomAccessFile(fileBlockFilePath + "/" + tempName,
                "rw");
        outputfile.setLength(fileLength);
        outputfile.close();
        outputfile = null;
        return tempName;
    }

    /**
     * Canonical paths resolve ".." and symbolic links, e.g. "../x.mp4" in "/data/dl" becomes
     * "/data/x.mp4" and throws. The separator is appended to the base so that a sibling such as
     * "/data/dl2/a" does not pass as inside "/data/dl".
     */
    private static void checkInsideFolder(String folderPath, String fileName) throws IOException {
        String basePath = new File(folderPath + "/").getCanonicalPath();
        if (!basePath.endsWith(File.separator))
            basePath = basePath + File.separator;
        String targetPath = new File(folderPath + "/" + fileName).getCanonicalPath();
        if (!targetPath.startsWith(basePath))
            throw new IOException("Invalid file name: " + fileName);
    }

    /**
     * Tries base_(2).ext, base_(3).ext and so on until a name is free, stopping after index 99 and
     * returning the last name tried. With no extension the dot is left off, so "clip" becomes
     * "clip_(2)".
     */
    private static String createUniqueFileName(File file, String fileBlockFileName, String tempName, String fileBlockFilePath) {
        int index =2;
        String[] fileNameSplit = getFileNameAndExstions(fileBlockFileName);
        while(file.exists() && index<100){
            String fileNameFromSplit = fileNameSplit[0];
            String filenameSplitExtension = fileNameSplit[1];
            StringBuilder stringBuilderFileName =new StringBuilder();
            stringBuilderFileName.append(fileNameFromSplit).append("_(").append(index).append(")");
            if(filenameSplitExtension!=null && !filenameSplitExtension.isEmpty())
                stringBuilderFileName.append(".").append(filenameSplitExtension);
            tempName = stringBuilderFileName.toString();
            file=new File(fileBlockFilePath + "/" + tempName);
            index++;
        }
        return tempName;
    }

    /**
     * Only the URL's extension is kept: ".../a.mp4?x=1" gives segment "a.mp4", extension "mp4",
     * and so "NewFile.mp4". No extension or any failure leaves plain "NewFile".
     */
    private static String generateNewFileName(String url) {
        String fileName = "NewFile";
        try{
            String[] fileNameSplit = getFileNameAndExstions(getFileName(url));
            String filenameSplitExtension = fileNameSplit[1];
            if(filenameSplitExtension!=null && !filenameSplitExtension.isEmpty())
            fileName=fileName+"."+filenameSplitExtension;
        }catch (Exception e){}

        return fileName;
    }

    /**
     * Splits at the last dot only, because the lookahead allows no further dot after it:
     * "my.video.mp4" gives ["my.video", "mp4"]. A name without a dot gives [name, ""], and a null
     * name, whose split throws, gives [null, ""].
     */
    public static String[] getFileNameAndExstions(String inFileName){
        String[] split;
        try{
             split = inFileName.split("\\.(?=[^\\.]+$)");
            if(split.length>1)
            return split;
        }catch (Exception e){}

        split=new String[]{inFileName,""};
        return split;
    }

    /**
     * Writes the string's bytes in the platform default charset starting at offsetPos. maxOffset
     * is compared only before each 512-byte chunk, so a chunk that starts before it is written
     * whole.
     */
    public static void writeDataToFile(String outFilePath, String outFileName, long offsetPos,long maxOffset, String outData) throws IOException{
        checkInsideFolder(outFilePath, outFileName);
        RandomAccessFile outputfile = new RandomAccessFile( outFilePath + "/" + outFileName,"rw");
        outputfile.seek(offsetPos);

        ByteArrayInputStream in = new ByteArrayInputStream(outData.getBytes());
        byte[] data = new byte[512];
        int read=0;

        while(offsetPos<maxOffset && (read = in.read(data,0,data.length)) != -1)
        {
            offsetPos +=read;
            outputfile.write(data, 0, read);
        }
        outputfile.close();
        in.close();
        outputfile = null;
    }


    /**
     * Returns null on any IOException. The whole body is decoded at once with the default charset,
     * so a character split between two 512-byte reads stays whole.
     */
    public static String downloadHTMLFile(String u) {
        URL url = null;
        InputStream in = null;
        try {
            url = new URL(u);
            in = url.openStream();
            DataInputStream dis = new DataInputStream(new BufferedInputStream(in));
            byte[] data = new byte[512];
            int len = 0;
            ByteArrayOutputStream buff = new ByteArrayOutputStream();
            // Reading ends at the first read that returns 0 or -1.
            while ((len = dis.read(data, 0, data.length)) > 0) {
                buff.write(data, 0, len);
            }
            String s = buff.toString();
            if (in != null)
                try {
                    in.close();
                } catch (Exception e) {

                }
            return s;
        } catch (IOException e) {
            e.printStackTrace();
            if (in != null)
                try {
                    in.close();
                } catch (Exception e1) {
                }
            return null;
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (Exception e) {
                }
        }
    }

    public static String getFileName(String url) {
        try {
            if(url.equals(""))
                return "Video File";
            int ind1 = url.lastIndexOf("/");
            if(ind1<=0)
                return "Video File";
            int ind2 = url.lastIndexOf("?");
            // A "?" before the last slash, or none at all (-1), belongs to an earlier part, so the
            // segment runs to the end of the string.
            if(ind2<ind1)
                ind2=url.length();
            url =url.substring(ind1 + 1, ind2);

            try{
            url = URLDecoder.decode(url,"UTF-8");
            }catch (Exception e){}


            return url;
        } catch (Exception e) {
            return "Video File";
        }
    }

    /**
     * Turns every failure of getByteDataFromServer, thrown or returned as null, into a null
     * result.
     */
    public static byte[] getDataFromServer(String inUrl) {

        try {
            byte[] inData = getByteDataFromServer(inUrl);

            if (inData != null)
                return inData;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Only a 200 response is read, fully into memory; other codes and an empty body return null.
     * The gzip check uses the Content-Encoding header read before the body, and IOExceptions from
     * connecting or reading propagate to the caller.
     */
    public static byte[] getByteDataFromServer(String inURL) throws IOException {
        URL urlData = new URL(inURL);
        String encoding = null;
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        conn = (HttpURLConnection) urlData.openConnection();
        conn.setConnectTimeout(APP_ENGINE_DATA_TIME_OUT);
        conn.setReadTimeout(APP_ENGINE_DATA_TIME_OUT);
        encoding = conn.getContentEncoding();
        if (conn.getResponseCode() == 200) {

            inputStream = conn.getInputStream();


            // this will handle the gzip input streams
            if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
                inputStream = new GZIPInputStream(inputStream);
            }

            outputStream = new ByteArrayOutputStream();
            byte[] cBuffer = new byte[1024];
            int iRead;
            // Loops until read reports end of stream with -1; a 0-byte read writes nothing and
            // reads again.
            do {
                iRead = inputStream.read(cBuffer);
                if (iRead > 0) {
                    outputStream.write(cBuffer, 0, iRead);
                }
            } while (iRead >= 0);

            byte[] ouByte = outputStream.toByteArray();
            inputStream.close();
            inputStream = null;
            outputStream.close();
            outputStream = null;
            conn.disconnect();

            if (ouByte != null && ouByte.length > 0)
                return ouByte;
        }
        return null;
    }

    /**
     * The body is decoded with the platform default charset before parsing. Caching happens only
     * after parseData succeeds, since an exception there jumps to the catch and returns null
     * without writing the cache.
     */
    public static VideoFromWebData getData(String inDataUrl,boolean isCache){

        try {
            byte[] donwloadedData = getDataFromServer(inDataUrl);
            if (donwloadedData != null) {
                String downloadedDataStr = new String(donwloadedData);

                VideoFromWebData videoFromWebData = VideoFromWebData.parseData(downloadedDataStr);


                if(isCache)
                cacheFile(inDataUrl,donwloadedData, FOLDER_APP_DATA);

                return videoFromWebData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * it saves a file in the external cache folder
     *
     * @param inUrl,          string whose hash code is used as the cache file name
     * @param dataDownloaded, byte array of data to save in cache
     */
    public static void cacheFile(String inUrl, byte[] dataDownloaded,String inFolder) {

        // The cache name is the decimal String.hashCode of the URL and may be negative; URLs with
        // equal hash codes map to the same file.
        String inFileName = "" + inUrl.hashCode();
        String filePath = null;
        FileOutputStream outPutstream = null;

        // Nothing is written unless external storage is mounted, and write errors are swallowed.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            filePath = getAbsouteSdCardPath(
                    inFileName, DownloadApplication.getContext(),inFolder);
        }

        if (filePath != null && dataDownloaded != null) {
            try {
                outPutstream = new FileOutputStream(filePath);
                outPutstream.write(dataDownloaded);
                outPutstream.flush();
                outPutstream.close();
                filePath = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * it returns a path inside the app's external cache folder
     *
     * @param inString,  a string to append to the folder path
     * @param inContext, a application context
     * @return the folder path with the string appended @see param inString
     */
    public static String getAbsouteSdCardPath(String inString, Context inContext,String inFolder) {
        // mkdir creates only the last folder level and leaves an existing folder untouched; the
        // returned path is not created as a file here.
        File externalStorage = inContext.getExternalCacheDir();
        String extranalpath = externalStorage.getPath() + "/" + inFolder;
        File file = new File(extranalpath);
        file.mkdir();
        externalStorage = null;
        extranalpath = null;
        return file.getPath() + "/" + inString;
    }

    /**
     * returns a file data
     *
     * @param inUrl,    a string that represents the data
     * @param inFolder, the cache folder to read from
     * @return a byte array data representing the file
     */
    public static byte[] getFileData(String inUrl,String inFolder) {

        // Uses the same hash name and folder as cacheFile, so it finds what cacheFile stored for
        // that URL. Returns null when storage is unmounted, the file is missing or empty, or
        // anything throws.
        String filePath = null;
        try {
            String inFileName = "" + inUrl.hashCode();
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                filePath = getAbsouteSdCardPath(
                        inFileName, DownloadApplication.getContext(),inFolder);
            }
            if (filePath != null) {
                File file = new File(filePath);
                if (file.exists()) {
                    byte[] data = readDataFrom(file);
                    if (data != null)
                        return data;
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * it reads a file data
     *
     * @param file, a file which contains data
     * @return data contained in file as byte array
     */
    public static byte[] readDataFrom(File file) {
        // Returns null for an empty file as well as on a read error, so callers cannot tell the
        // two apart.
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);
            int iRead = -1;
            byte[] cBuffer = new byte[1024];
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
            while ((iRead = stream.read(cBuffer)) > -1)
                byteOutput.write(cBuffer, 0, iRead);
            byte[] data = byteOutput.toByteArray();
            stream.close();
            byteOutput.close();
            if (data != null && data.length > 0)
                return data;
        } catch (Exception e) {
            if (stream != null)
                try {
                    stream.close();
                } catch (Exception e1) {
                }
        }
        return null;

    }

    /**
     * @param inContext, an Android application context
     * @return true if there is an network connection and is connected to
     * internet, else return false
     */
    public static boolean isOnline(Context inContext) {
        // A network that is still connecting counts as online; actual internet reachability is not
        // tested.
        ConnectivityManager cm = (ConnectivityManager) inContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting())
            return true;
        return false;
    }


    /**
     * @param bitmapPicture, bitmap to convert in a byte array
     * @return a byte array that represents a bitmap compressed with JPEG
     * format
     */
    public static byte[] getBytesFromBitmap(Bitmap bitmapPicture) {

        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        // Quality is 70 on JPEG's 0 to 100 scale, and any transparency is dropped because JPEG has
        // no alpha channel.
        bitmapPicture.compress(Bitmap.CompressFormat.JPEG, 70,
                byteArrayBitmapStream);
        return byteArrayBitmapStream.toByteArray();
    }

}
