// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.utils;

public class _Htmls {
    /** Wraps an HTML body with a head holding the meta tags, the CSS and the script. */
    public static String addHtmlHead(String body, String css, String js, String meta) {
        StringBuilder sb = new StringBuilder("<html><head>");
        if (meta != null) sb.append(meta);
        if (css != null && !css.isEmpty()) sb.append("<style type=\"text/css\">").append(css).append("</style>");
        if (js != null && !js.isEmpty()) sb.append("<script type=\"text/javascript\">").append(js).append("</script>");
        return sb.append("</head><body>").append(body == null ? "" : body).append("</body></html>").toString();
    }
}
