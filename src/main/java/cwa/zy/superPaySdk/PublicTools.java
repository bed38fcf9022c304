package cwa.zy.superPaySdk;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;

/**
 * A small record store: each record is a private file of the Context, kept across runs.
 */
public final class PublicTools {
	private static String getRecordName(String storeName, int index) {
		return storeName + "_" + index;
	}

	/**
	 * Answers null where nothing was saved or the record can't be read.
	 */
	public static byte[] loadRecord(Context context, String storeName, int index) {
		File file = context.getFileStreamPath(getRecordName(storeName, index));
		if (!file.exists()) {
			return null;
		}
		try {
			byte[] data = new byte[(int) file.length()];
			DataInputStream dis = new DataInputStream(context.openFileInput(file.getName()));
			dis.readFully(data);
			dis.close();
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void saveRecord(Context context, String storeName, int index, byte[] data) {
		try {
			OutputStream os = context.openFileOutput(getRecordName(storeName, index), Context.MODE_PRIVATE);
			os.write(data);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
