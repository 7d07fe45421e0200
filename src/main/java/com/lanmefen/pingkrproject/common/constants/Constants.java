package com.lanmefen.pingkrproject.common.constants;

public class Constants {
    public static final String URL_ADDRESS = "http://api.service.example";

    //config_缓存文件夹
    public static final String LOAD_IMAGE_CACHE = "LoaderPhoto/imagecache/";
}
