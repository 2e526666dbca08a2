package com.dalnonix.appszoomsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

class AZUtilities {

	static Bitmap getBitmapFromAsset(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			DalnoNix.LogException(e);
			return null;
		}
	}
}
