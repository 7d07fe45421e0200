package com.lanmefen.pingkrproject.common.constants;

public class Constants {
    // The backend; the setting "app.baseUrl" (a Java system property) points the app at another one.
    public static final String URL_ADDRESS = System.getProperty("app.baseUrl", "https://api.service.example");

    //config_缓存文件夹
    public static final String LOAD_IMAGE_CACHE = "LoaderPhoto/imagecache/";
}
