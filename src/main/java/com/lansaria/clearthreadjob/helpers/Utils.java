package com.lansaria.clearthreadjob.helpers;

import android.content.Context;

import com.lansaria.clearthreadjob.models.Document.Document;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Utils {
    public static final String PREFERENCES = "ClearThreadJob";

    /** A string stored by saveStringToSp, or null. */
    public static String getStringFromSp(Context context, String key) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void saveStringToSp(Context context, String key, String value) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** Sorts photo files into the order of the document rows that hold them, the photo grid's order. */
    public static File[] inDocumentOrder(File[] files, List<Document> documents) {
        if (files != null && documents != null) {
            final List<String> locations = new ArrayList<>();
            for (Document document : documents) {
                locations.add(document.documentLocation);
            }
            Arrays.sort(files, (a, b) -> locations.indexOf(a.getAbsolutePath()) - locations.indexOf(b.getAbsolutePath()));
        }
        return files;
    }

    /** The rows of photos on this device: server photos not yet downloaded are stored under their links. */
    public static List<Document> onDevice(List<Document> documents) {
        List<Document> onDevice = new ArrayList<>();
        for (Document document : documents) {
            if (!document.documentLocation.startsWith("http")) {
                onDevice.add(document);
            }
        }
        return onDevice;
    }
}
