/*
 * Takes the extension from the last path segment by looking at the string only; the file is never
 * opened.
 */
package com.lanmefen.pingkrproject.common.utils;

import java.io.File;

/**
 * 获取文件的类型
 */
public class GetTypeByHeadUtils {

    /**
     * 文件名最后一个'.'之后的扩展名（大小写不变），没有扩展名时返回""
     */
    public static String getExtensionName(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // A name that ends in '.', such as "photo.", counts as having no extension.
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1);
    }
}
