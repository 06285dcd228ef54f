/*
 * Holds one lazily created instance. Each load method reads a whole asset as text through
 * readAsset, parses it as a JSONArray and builds model objects from it. Nothing is cached, so
 * every call reads and parses the asset again. A missing key or wrong type throws JSONException in
 * the middle of the loop, and the catch then returns whatever the list already holds.
 */
package com.belvotia.typoplus.MT;

import android.content.Context;
import android.util.Log;

import com.belvotia.typoplus.Model.Shape;
import com.belvotia.typoplus.Model.SoundItem;
import com.belvotia.typoplus.Model.SoundPack;
import com.belvotia.typoplus.Model.Sticker;
import com.belvotia.typoplus.Model.StickerPack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the sticker packs, shapes and sound packs shipped as JSON arrays in assets/data. Sticker
 * and shape names are drawable resource names. A file that cannot be read or parsed gives the
 * entries read before the error, and the error is logged.
 */
public class MTFileManager
{
    private static final String TAG = "MTFileManager";
    private static final String STICKERS_FILE = "data/stickers.json";
    private static final String SHAPES_FILE = "data/shapes.json";
    private static final String SOUNDS_FILE = "data/sounds.json";

    /**
     * Created on the first getInstance call and then reused.
     */
    private static MTFileManager instance;

    private MTFileManager()
    {
    }

    public static MTFileManager getInstance()
    {
        if (instance == null)
        {
            instance = new MTFileManager();
        }
        return instance;
    }

    /**
     * Each entry is {"name": "...", "stickers": [{"resName": "...", "thumbName": "..."}]}.
     */
    public List<StickerPack> loadStickerPacks(Context context)
    {
        // The list is created before the try, so callers always get a list, never null, and an
        // empty list when the asset cannot be opened.
        List<StickerPack> stickerPacks = new ArrayList<>();
        try
        {
            JSONArray packs = new JSONArray(readAsset(context, STICKERS_FILE));
            for (int i = 0; i < packs.length(); i++)
            {
                JSONObject pack = packs.getJSONObject(i);
                JSONArray items = pack.getJSONArray("stickers");
                List<Sticker> stickers = new ArrayList<>();
                for (int j = 0; j < items.length(); j++)
                {
                    JSONObject item = items.getJSONObject(j);
                    Sticker sticker = new Sticker();
                    sticker.setResName(item.getString("resName"));
                    sticker.setThumbName(item.getString("thumbName"));
                    stickers.add(sticker);
                }
                // A pack is added only after all of its stickers parse. A bad sticker therefore
                // drops its whole pack and ends the loop: an error in the third pack gives back
                // the first two packs.
                stickerPacks.add(new StickerPack(pack.getString("name"), stickers));
            }
        }
        catch (IOException | JSONException e)
        {
            // Only the exception's message is logged, not its stack trace.
            Log.e(TAG, "Could not read " + STICKERS_FILE + " because " + e.getMessage());
        }
        return stickerPacks;
    }

    /**
     * Each entry is {"resName": "...", "thumbName": "..."}.
     */
    public List<Shape> loadShapes(Context context)
    {
        List<Shape> shapes = new ArrayList<>();
        try
        {
            JSONArray items = new JSONArray(readAsset(context, SHAPES_FILE));
            for (int i = 0; i < items.length(); i++)
            {
                JSONObject item = items.getJSONObject(i);
                Shape shape = new Shape();
                shape.setResName(item.getString("resName"));
                shape.setThumbName(item.getString("thumbName"));
                // Shapes are added one at a time, so an error on the fifth entry returns the first
                // four shapes.
                shapes.add(shape);
            }
        }
        catch (IOException | JSONException e)
        {
            Log.e(TAG, "Could not read " + SHAPES_FILE + " because " + e.getMessage());
        }
        return shapes;
    }

    /**
     * Each entry is {"name": "...", "sounds": [{"resName": "..."}]}, resName naming a raw
     * resource.
     */
    public List<SoundPack> loadSoundPacks(Context context)
    {
        List<SoundPack> soundPacks = new ArrayList<>();
        try
        {
            JSONArray packs = new JSONArray(readAsset(context, SOUNDS_FILE));
            for (int i = 0; i < packs.length(); i++)
            {
                JSONObject pack = packs.getJSONObject(i);
                JSONArray items = pack.getJSONArray("sounds");
                List<SoundItem> soundItems = new ArrayList<>();
                for (int j = 0; j < items.length(); j++)
                {
                    // A missing "resName" throws here, so the pack being read is not added and
                    // later packs are skipped.
                    soundItems.add(new SoundItem(items.getJSONObject(j).getString("resName")));
                }
                soundPacks.add(new SoundPack(pack.getString("name"), soundItems));
            }
        }
        catch (IOException | JSONException e)
        {
            Log.e(TAG, "Could not read " + SOUNDS_FILE + " because " + e.getMessage());
        }
        return soundPacks;
    }

    /**
     * Returns the whole asset as UTF-8 text.
     */
    private String readAsset(Context context, String name) throws IOException
    {
        // A missing asset makes open throw IOException, which each load method catches, returning
        // its empty list.
        InputStream input = context.getAssets().open(name);
        // The finally block closes the stream even when reading fails part way.
        try
        {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = input.read(buffer)) > 0)
            {
                output.write(buffer, 0, count);
            }
            // The bytes are decoded only after all of them are collected, so a multi-byte UTF-8
            // character split across two 1024-byte reads still decodes correctly.
            return output.toString("UTF-8");
        }
        finally
        {
            input.close();
        }
    }
}
