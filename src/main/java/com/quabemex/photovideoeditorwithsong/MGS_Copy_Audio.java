/*
 * Copies each raw resource bundled with the app into an audio folder on external storage, saving
 * it under its resource entry name plus .mp3. The constructor creates the app folder and the audio
 * folder inside it if they are absent. doInBackground then runs listRaw off the main thread, which
 * turns every generated R.raw field into a resource id, records it in the static rawIds array and
 * passes it to copyResources. Resources whose target file already exists are skipped.
 */
package com.quabemex.photovideoeditorwithsong;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

import org.apache.commons.io.IOUtils;

public class MGS_Copy_Audio extends AsyncTask<Void, Void, Void>
{
    Context context;

    /**
     * Static, so it holds the ids from the most recent listRaw run across all instances, in the
     * order getFields returned them.
     */
    public static int[] rawIds;
    String app_folder,audio_folder;
    File appFolder,audioFolder;

    public MGS_Copy_Audio(Context ctx)
    {
        context = ctx;

        appFolder = new File(Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.app_folder));


        if (!appFolder.exists())
        {
            appFolder.mkdir();
        }
        // Created after appFolder because mkdir makes only one directory level.
        audioFolder = new File(appFolder, context.getResources().getString(R.string.audio));
        if (!audioFolder.exists())
        {
            audioFolder.mkdir();
        }
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        listRaw();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

    // Copies every raw resource into the audio folder as an .mp3 file
    public void listRaw()
    {
        Field[] fields= R.raw.class.getFields();
        rawIds= new int[fields.length];

        for(int count=0; count < fields.length; count++)
        {
            String fieldName = fields[count].getName();
            rawIds[count]=context.getResources().getIdentifier(fieldName, "raw", context.getPackageName());
            copyResources(rawIds[count]);
        }
    }
    public void copyResources(int resourceID)
    {
        InputStream in =context.getResources().openRawResource(resourceID);
        String  Filename =context.getResources().getResourceEntryName(resourceID);
        Filename=Filename+".mp3";
        File savedFile = new File(audioFolder,Filename);
        if(!savedFile.exists())
        {
            OutputStream out = null;
            try
            {
                out = new FileOutputStream(new File(audioFolder,Filename));
                byte[] buff = new byte[1024];
                int read = 0;
                // Copies in 1024-byte chunks until read returns -1, so a 2500-byte resource takes
                // reads of 1024, 1024 and 452 bytes.
                while ((read = in.read(buff, 0, buff.length)) != -1)
                {
                    out.write(buff, 0, read);
                }
                in.close();
                out.close();
            }
            catch (FileNotFoundException e)
            {
                Log.e("Test","Setup::copyResources - "+e.getMessage());
            }
            catch (IOException e)
            {
                Log.e("Test","Setup::copyResources - "+e.getMessage());
                IOUtils.closeQuietly(out);
                // Removing the partial file lets the exists check copy this resource again on the
                // next run.
                savedFile.delete();
            }
        }
        IOUtils.closeQuietly(in);
    }
}
