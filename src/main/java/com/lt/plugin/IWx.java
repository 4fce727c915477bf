/*
 * Plugin contract for sharing web pages, music, video, images and files, and for login. Each of
 * these calls takes the container context and a rejector that receives an integer code and a
 * message. The share calls also take their own config object. isAppInstalled and getAppId answer
 * synchronously without a rejector.
 */
package com.lt.plugin;

import android.content.Context;

import core.BiCallback;
import core.Plugin;

import wx.ShareVideoConfig;
import wx.ShareMusicConfig;
import wx.ShareImageConfig;
import wx.ShareFileConfig;
import wx.ShareWebpageConfig;

public interface IWx extends Plugin {

    void shareWebpage(ShareWebpageConfig config, Context containerActivity, BiCallback<Integer, String> rejector);

    void shareMusic(ShareMusicConfig config, Context containerActivity, BiCallback<Integer, String> rejector);

    void shareVideo(ShareVideoConfig config, Context containerActivity, BiCallback<Integer, String> rejector);

    void shareImage(ShareImageConfig config, Context containerActivity, BiCallback<Integer, String> rejector);

    void shareFile(ShareFileConfig config, Context containerActivity, BiCallback<Integer, String> rejector);

    void login(Context containerActivity, BiCallback<Integer, String> rejector);

    boolean isAppInstalled(Context context);

    String getAppId();

}
