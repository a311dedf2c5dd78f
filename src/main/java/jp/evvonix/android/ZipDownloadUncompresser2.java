/*
 * A worker thread that downloads a zip archive into external storage, or into
 * GlTest2Activity.setSdCardPath, then extracts it and deletes the archive. run fixes the order:
 * OpenHttpData_intoSD saves the archive and opens it as a ZipFile. SaveHttpData_intoSD is then
 * called until it returns 0 for done or a negative value for error, and CloseHttpData_intoSD
 * removes the archive. Progress counters and the volatile state are exposed through getters so
 * another thread can poll them. Exceptions are caught and show up only in return codes and state.
 */
package jp.evvonix.android;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class ZipDownloadUncompresser2 extends Thread {
	final static int STATE_ERROR = -1;
	final static int STATE_CREATE = 0;
	final static int STATE_NONE = 1;
	final static int STATE_RUNNING = 2;
	final static int STATE_END = 3;
	
	ZipFile zipFile = null;
	Enumeration<? extends ZipEntry> entries = null;
	String zipName = null;
	
	/**
	 * One 64 KiB buffer serves the header read, the download and extraction, so these methods must
	 * not run at the same time on one instance.
	 */
	byte[] buf = new byte[0x10000];

	String baseDirectory = null;
	
	final static String TAG = "ZipDownUncomp2";
	
	int streamCnt=0;
	int loadedCnt=0;
	int streamSize=0;
	int loadedSize=0;
	
	String workURL = null; 
	String workDir = null;
	
	int iNo = 0;
	/**
	 * volatile so a polling thread sees each update. It stays STATE_NONE until run starts.
	 */
	volatile int state = STATE_NONE;
	
	public ZipDownloadUncompresser2( int no, String url, String path ){
		iNo = no;
		workURL = url;
		workDir = path;
	}

	/*****************************************************************************************************************/
	/*****************************************************************************************************************/
	//SDカードにデータを作るのじゃ。
	//これを呼び出す前に SD カードがマウントされ書き込み可能かどうかをチェックすること。
	public int OpenHttpData_intoSD(String url){
		return OpenHttpData_intoSD( url, null );
	}
	public int OpenHttpData_intoSD(String url, String extradir)
	{
		String outName;
		int iRead;
		
		int ret = -1;

		HttpURLConnection http = null;
		InputStream in = null;
		FileOutputStream fos = null;
		ByteArrayInputStream inputStream;
		DataInputStream input;
		
		inputStream = null;
		input = null;

		int count = 1;
	
		try
		{
			URL urlhttp = new URL(url);               // 接続先の URL
			
			http = (HttpURLConnection)urlhttp.openConnection();
			http.setRequestMethod("GET");
			http.connect();
			in = http.getInputStream();
	
			// count marks the current stage for the error text; 0x5000, for example, means the
			// failure happened while writing the download.
			count = 0x2000;
			//******************************************************************
			in.read(buf, 0, 4);				// 先頭を 4 バイト読んでファイルサイズを得ておく。
			// The first four bytes are read as a big-endian int and kept as the payload size. The
			// bytes 00 01 00 00 give 65536.
			inputStream = new ByteArrayInputStream(buf);
			input = new DataInputStream(inputStream);
		
			streamSize = input.readInt();
			input.close();inputStream.close();
			// 先頭が zip のローカルヘッダ署名なら、最初から読み直す
			if( streamSize == 0x504B0304 ){
				// These four bytes already belong to the archive, so the download restarts from
				// the beginning. Otherwise they are a size prefix that never reaches the file.
				in.close();  in = null; http.disconnect(); http = null;	
				
				http = (HttpURLConnection)urlhttp.openConnection();
				http.setRequestMethod("GET");
				http.connect();
				in = http.getInputStream();
				streamSize = 0;
			}
	
			count = 0x3000;
			// ext_dir と外部メモリ上の保存先パスの情報を結合して最終的な保存先パスを構築する
			if( GlTest2Activity.setSdCardPath == null ){
				this.baseDirectory = Environment.getExternalStorageDirectory().getPath();
			} else {
				this.baseDirectory = GlTest2Activity.setSdCardPath;
			}
			if( extradir != null && extradir != "" ){
				File isDir = new File( this.baseDirectory, extradir );
				// mkdir creates only the last level, so the base directory must already exist.
				if( isDir.exists() == false ) { isDir.mkdir(); }
				this.baseDirectory = this.baseDirectory + "/" + extradir;
			}
	
			count = 0x4000;	
			// 圧縮ファイルの名前を確保して保存先の作成処理を加える
			int pos;
			pos = url.lastIndexOf("/");
			// zipName keeps its leading slash: a URL ending in /pack.zip gives "/pack.zip", so it
			// joins baseDirectory with no extra separator.
			zipName = url.substring(pos);
			outName = this.baseDirectory + zipName;
			fos = new FileOutputStream(outName);

			count = 0x5000;	
			//ダウンロードしたものを SDカードに無圧縮で保存するのじゃ。
			while ((iRead = in.read(buf)) > 0) {
				fos.write(buf, 0, iRead);
			}
			count = 0x6000;		
			
			// 確実に中身がフラッシュされるようにするのだわ。
			fos.flush();
			fos.close();							
			fos = null;
			
			in.close();								in = null;
			http.disconnect();						http = null;
			
			count = 0x7000;	
			// The saved file is reopened as an archive. streamCnt counts every entry, directories
			// included.
			zipFile = new ZipFile( outName );	//解凍する zip ファイルを開く

			entries = zipFile.entries();
			streamCnt = zipFile.size();
			
			loadedCnt = 0;
			loadedSize = 0;
			
			ret = 0;
		}
		catch(Exception e)
		{
			String  outPut = "OpenHttpData_intoSD Error:" + String.format("0x%08x", count );
		}
		finally
		{
			try
			{
				if( fos != null )				{ fos.close();				fos = null;					}
				if( input != null )				{ input.close();			input = null;				}
				if( inputStream != null )		{ inputStream.close();		inputStream = null;			}
				if( in != null )				{ in.close();				in = null;					}
				if( http != null )				{ http.disconnect();		http = null;				}
			}catch(Exception e)
			{
			}
		}
		
		return (ret);
	}
	/*****************************************************************************************************************/
	/*****************************************************************************************************************/
	/*****************************************************************************************************************/
	public int SaveHttpData_intoSD()
	{
		ZipEntry entry = null;
		String  outPut;
		String  outName;
		int ret = -1;
		int iRead;
		int deltaSize;
		
		FileOutputStream fos = null;
		InputStream in = null;

		int count = 0;

		// If the archive was never opened, this returns -1.
		if( zipFile != null && entries != null ){
			try{
				// 1 回の呼び出しでファイルを 1 つだけ解凍する
				while (true) {
					count = 0x20000 + loadedCnt;
					if( !entries.hasMoreElements() ){
						// Setting loadedSize to streamSize makes the finished progress read as
						// complete.
						loadedSize = streamSize;
						ret = 0;
						break;
					}
					entry = entries.nextElement();
					count = 0x30000 + loadedCnt;
					if( entry.isDirectory() == false ){
						count = 0x40000 + loadedCnt;
						outName = this.baseDirectory + "/" + entry.getName();
						// Entries whose canonical path leaves baseDirectory, such as "../x", throw
						// before any stream or file is opened.
						checkInsideBaseDirectory( outName );
						in = zipFile.getInputStream( entry );
						new File(outName).getParentFile().mkdirs();
						fos = new FileOutputStream(outName);	

						// 解凍処理
						count = 0x50000 + loadedCnt;
						// Adds a local header estimate of 30 fixed bytes plus the name length. A
						// 7-character name with 1000 compressed bytes adds 1037 to loadedSize.
						deltaSize = 30+entry.getName().length(); // zip entry サイズでいい位置に追いかける。
						// read returns -1 at the end of the entry; a 0-byte read just writes
						// nothing.
						while ((iRead = in.read(buf)) >= 0) {
							fos.write(buf, 0, iRead);
						}
						count = 0x60000 + loadedCnt;
						fos.flush();
						fos.close();
						fos = null;
						
						in.close();
						in = null;
						
						// お終いなのね。
						count = 0x70000 + loadedCnt;
						loadedCnt ++;
						loadedSize += entry.getCompressedSize() + deltaSize;
						count = 0x80000 + loadedCnt;
						ret = 1;
						break;
					}
				}
			}catch(Exception e){
				outPut = "SaveHttpData_intoSD Error:";
				if( entry != null ){ outPut += entry.getName(); }
				outPut += ":" + String.format("0x%08x", count );
			}
			finally{
				try{
					if( fos != null ){ fos.close(); fos = null; }
					if( in != null ){ in.close(); in = null; }
				}catch(Exception e){
				}
			}
		}

		return( ret );
	}
	/*****************************************************************************************************************/
	/*****************************************************************************************************************/
	/*****************************************************************************************************************/
	public void CloseHttpData_intoSD()
	{
		File delFile;
		try
		{
			// The ZipFile is closed before the archive file is deleted. loadedCnt and loadedSize
			// are left as they are, so the last progress can still be read.
			if( zipFile != null ){ zipFile.close(); }
			zipFile = null;
			entries = null;
			delFile = new File(this.baseDirectory, zipName);
			deleteFile( delFile );
			baseDirectory = "";
			streamCnt=0;
			streamSize=0;
		}
		catch(Exception e)
		{

		}
	}
	
	private void checkInsideBaseDirectory(String outName) throws IOException {
		// The trailing separator stops a sibling such as /data2 from passing as inside /data.
		String basePath = new File(this.baseDirectory).getCanonicalPath();
		if( !basePath.endsWith(File.separator) ){ basePath += File.separator; }
		String outPath = new File(outName).getCanonicalPath();
		if( !outPath.startsWith(basePath) ){
			throw new IOException("entry outside of target directory: " + outName);
		}
	}
	
	public int getStreamCnt(){ return streamCnt; }
	public int getStreamSize(){ return streamSize; }
	public int getLoadedCnt(){ return loadedCnt; }
	public int getLoadedSize(){ return loadedSize; }
	/*****************************************************************************************************************/
	/*****************************************************************************************************************/
	/*****************************************************************************************************************/
	public static boolean deleteFile(File dir) {
	    // Deletes depth-first, children before their directory, and returns false at the first
	    // failure.
	    if (dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++) {
	            boolean success = deleteFile(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }
	    return dir.delete();
	}

	
	public void run() {
		
		int flg;
	     state = STATE_RUNNING;
		
	     // The result is ignored. If opening fails, zipFile stays null, the first
	     // SaveHttpData_intoSD returns -1 and state becomes STATE_ERROR.
	     OpenHttpData_intoSD( workURL, workDir );
		
		while(true){
			flg = SaveHttpData_intoSD();
			if( flg < 0 ){
				state = STATE_ERROR;
				CloseHttpData_intoSD();
				return;
			}
			if( flg == 0 ){
				break;
			}
		}
		CloseHttpData_intoSD();
		// STATE_END is set only after the close step, so a poller that sees it knows the archive
		// removal has been attempted.
		state = STATE_END;
	}
	public int getThisNo(){ return iNo; }
	public int getThisState(){ return state; }
}
