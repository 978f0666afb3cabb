/*
 * Converts wiki-style markup into HTML one line at a time, and can write the result as a
 * standalone page under a base directory. render pulls lines through getNextLine and escapes angle
 * brackets. It then rewrites headings, nested bullet and numbered lists, rules, breaks, bold and
 * italic toggles, links, images and tables. List depth, the bold and italic flags and the last
 * table row are kept in fields, so they carry from one line to the next within a call and are
 * reset at the start of each call. Files are written or looked up only when isInsideBase puts
 * their canonical path under basePath.
 */
package app.wiki;

import android.util.Log;

import app.config.AppConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class WikiRenderer {

 /**
 * Skryf die wiki-teks as 'n HTML-lêer en gee die pad na die lêer terug, of null by 'n fout
 */
public String renderToFile(String n,String s) {
    // The page name n serves both as the title and as the file name n.html in basePath. A name
    // that resolves outside basePath yields null before anything is written.
    String header="<html><head><title>" + n + "</title><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /><link rel=\"stylesheet\" href=\"rungps_v5.css\" />        <meta name=\"HandheldFriendly\" content=\"true\"/></head><body>";
    String path=basePath + File.separatorChar + n + ".html";
    if (!isInsideBase(new File(path))) return null;
    try {
        FileWriter f=new FileWriter(path);
        f.write(header);
        f.write(render(n,s));
        f.write("</body></html>");
        f.close();
        return path;
    } catch (IOException e) {
        // An I/O error is logged and ends in null, the same result as a rejected path.
        Log.e(AppConfig.appName,"WikiCompiler.Compile",e);
    }
    return null;
}
/**
 * ul_cnt and ol_cnt hold the current nesting depth of bullet and numbered lists. lineNo is the
 * zero-based index of the line being rendered. tbl_cnt is the index of the last table row, with
 * -99 meaning no row yet.
 */
int ul_cnt=0,ol_cnt, lineNo=-1, tbl_cnt=-99;
boolean boldon=false;
boolean italicon=false;
/**
 * Text not yet consumed by getNextLine.
 */
String remaining;

String basePath;

public String render(String n,String s) {
    StringBuilder ret=new StringBuilder();
    remaining=s + "\n";
    ul_cnt=ol_cnt=0;
    tbl_cnt=-99;
    lineNo=-1;
    boldon=false;
    italicon=false;
    boolean postEmpty = false;
    while (true) {
        boolean prevEmpty = postEmpty;
        String r=getNextLine();
        if( r==null ) break;
        r=r.trim();
        // A run of blank lines emits a single <br/>, since postEmpty remembers whether the
        // previous line was blank. A blank line still goes through the steps below, so it closes
        // any open lists and tables.
        if( r.length()==0 ) {
            postEmpty=true;
            if( !prevEmpty )
                ret.append("<br/>\n");
        } else {
            postEmpty=false;
        }


        listPrefix="";

        // Pas die teks aan

        r=r.replace("<","&lt;");
        r=r.replace(">","&gt;");

        // Checked longest first. Once '!!!x' becomes '<h2>x</h2>', the line starts with '<' and
        // the shorter tests no longer match.
        if (r.startsWith("!!!")) r= "<h2>" + r.substring(3) + "</h2>";
        if (r.startsWith("!!")) r= "<h3>" + r.substring(2) + "</h3>";
        if (r.startsWith("!")) r= "<h4>" + r.substring(1) + "</h4>";

        int cnt=0;
        // Counts leading '*' and compares the count with the previous depth. Going from '**' to
        // '*a' gives inc -1 and one </ul>, and going from none to '**' gives two <ul>. A line
        // wrapped in <li> here starts with '<', so its '#' count below is 0 and any open numbered
        // list is closed.
        for (int i=0;i<r.length();i++) if (r.charAt(i)=='*') cnt++; else break;
        int inc=cnt-ul_cnt;
        ul_cnt=cnt;
        if (inc>0) for (int i=0;i<inc;i++) listPrefix=listPrefix + "<ul>"; else for (int i=0;i<-inc;i++) listPrefix=listPrefix + "</ul>";
        if (cnt!=0) r= "<li>" + r.substring(cnt) + "</li>";

        cnt=0;
        for (int i=0;i<r.length();i++) if (r.charAt(i)=='#') cnt++; else break;
        inc=cnt-ol_cnt;
        ol_cnt=cnt;
        if (inc>0) for (int i=0;i<inc;i++) listPrefix=listPrefix + "<ol>"; else for (int i=0;i<-inc;i++) listPrefix=listPrefix + "</ol>";
        if (cnt!=0) r= "<li>" + r.substring(cnt) + "</li>";

        // '----' becomes a rule and a doubled backslash becomes a line break, anywhere in the
        // line.
        r=r.replace("----","<hr>");
        r=r.replace("\\\\","<br>");
        // Each '__' flips boldon, which persists across lines. 'a __b__ c' gives 'a
        // <strong>b</strong> c', while an unmatched '__' leaves bold open into later lines.
        while (true)
        {
            int p=r.indexOf("__");
            if ( p < 0 ) break;
            boolean on=false;
            if (boldon) {
                on=false;
                r=r.substring(0,p)+"</strong>"+r.substring(p+2);
            } else {
                on=true;
                r=r.substring(0,p)+"<strong>"+r.substring(p+2);
            }
            boldon=on;
        }
        // Italics work the same way with '' and their own flag.
        while (true)
        {
            int p=r.indexOf("''");
            if ( p < 0 ) break;
            boolean on=false;
            if (italicon) {
                on=false;
                r=r.substring(0,p)+"</i>"+r.substring(p+2);
            } else {
                on=true;
                r=r.substring(0,p)+"<i>"+r.substring(p+2);
            }
            italicon=on;
        }
        // Rewrites each [target] or [label|target] in turn; a bar at index 0 keeps the whole text
        // as both label and target. Every rewrite removes the brackets and continue rescans the
        // line, while any break stops link handling for the rest of the line.
        while (true) {
            int p=r.indexOf("[");
            if (p<0) break;
            int p2=r.indexOf("]",p);
            if (p2<0) break;
            if (p2<=p) break;
            String u=r.substring(p+1,p2);
            if (u.length()==0) break;
            String label=u;
            int npos=u.indexOf("|");
            if (npos>0) {
                u=u.substring(npos+1);
                label=label.substring(0,npos);
            }
            String ru="";
            if (u.endsWith(".png")||u.endsWith(".jpg")||u.endsWith(".gif")) {
                // A colon after the first character marks an external image URL, which is used as
                // given.
                if (u.indexOf(':')>0) {
                    r=r.substring(0,p)+"<img src=\""+u+"\">"+r.substring(p2+1);
                    continue;
                } else {
                   // A local image is an attachment stored as basePath/n-att/u-dir/<number><ext>,
                   // numbered from 1.
                   String ext=u.substring(u.lastIndexOf('.'));
                   int sno=1;
                   String path=n+"-att/"+u+"-dir/"+sno+ext;
                   if (!isInsideBase(new File(basePath + File.separatorChar + path.replace('/',File.separatorChar)))) break;
                   // Soek die hoogste bestaande weergawe van die aanhangsel en verwyder die ouer weergawes
                   for (sno=2;sno<99;sno++) {
                       String np=n+"-att/"+u+"-dir/"+sno+ext;
                       if (!new File(basePath + File.separatorChar + np.replace('/',File.separatorChar)).exists()) break;
                       (new File(basePath + File.separatorChar + path.replace('/',File.separatorChar))).delete();
                       path=np;
                   }
                   if (!new File(basePath + File.separatorChar + path.replace('/',File.separatorChar)).exists()) break;
                   String options="";
                   // Targets starting with 'sp_' are drawn 22 pixels high.
                   if (u.startsWith("sp_")) options="height=\"22\" ";
                   StringBuilder b= new StringBuilder();
                   b.append(r.substring(0,p));
                    // label and u are the same object only when no '|' was given, because the
                    // split assigns fresh substrings to both. This reference test therefore picks
                    // the form that wraps the image in a link to label.html.
                    if (label!=u) {
                        b.append("<a href=\"");
                        b.append(label);
                        b.append(".html\"><img ");
                        b.append(options);
                        b.append(" border=0 src=\"");
                        b.append(path);
                        b.append("?rnd=");
                        // The random query gives every render a different image URL.
                        b.append(Math.random());
                        b.append("\"></a>");
                    } else {
                        b.append("<img ");
                        b.append(options);
                        b.append(" src=\"");
                        b.append(path);
                        b.append("?rnd=");
                        b.append(Math.random());
                        b.append("\">");
                    }
                    b.append(r.substring(p2+1));
                   r=b.toString();
                   continue;
                }
            } else {
                // A colon after the first character marks an external link, which is used as
                // given.
                if (u.indexOf(':')>0) {
                    r=r.substring(0,p)+"<a href=\""+u+"\">"+label+"</a>"+r.substring(p2+1);
                    continue;
                }

                // Other targets become a page name. Allowed characters are kept, and any other
                // character is dropped and capitalizes the next kept one, as does the start: 'my
                // page' becomes 'MyPage.html'.
                StringBuilder ru2=new StringBuilder();
                boolean nextCap=true;
                for (int i=0;i<u.length();i++ ) {
                    char cc=u.charAt(i);
                    if ( Character.isLetterOrDigit(cc) || cc == '_' || cc=='.'
                        || cc == '&'|| cc == '=' || cc == '?' || cc == '%'
                        || cc == '-' || cc == '#' || cc == '$'
                        || cc == '~' ) {
                        if (nextCap) ru2.append(Character.toUpperCase(cc)); else ru2.append(cc);
                        nextCap=false;
                    } else nextCap=true;
                }
                ru2.append(".html");
                ru=ru2.toString();
            }
            r=r.substring(0,p)+"<a href=\""+ru+"\">"+label+"</a>"+r.substring(p2+1);
            continue;
        }
        // '||' lines become header rows and '|' lines data rows. <table> opens only when the
        // previous line was not a row. After a header row the line starts with '<', so the
        // data-row test fails, and because tbl_cnt now equals lineNo no </table> is added.
        if (r.startsWith("||")) {
            r= (tbl_cnt+1!=lineNo?"<table>":"") + "<tr><th>"
                    + r.substring(2).replace("||", "</th><th>").replace("|", "</th><th>")
                    + "</th></tr>";
            tbl_cnt=lineNo;
        }
        if (r.startsWith("|")) {
            r= (tbl_cnt+1!=lineNo?"<table>":"") + "<tr><td>"
                    + r.substring(1).replace("|", "</td><td>") + "</td></tr>";
            tbl_cnt=lineNo;
        } else if (tbl_cnt!=-99 && tbl_cnt+1==lineNo) {
            listPrefix=listPrefix + "</table>";
        }
        // Preformatted markers are replaced without any state, so the opening and closing markers
        // may sit on different lines.
        r=r.replace("{{{","<pre>");
        r=r.replace("}}}","</pre>");
        ret.append(listPrefix +r);
        ret.append('\n');
    }
    return ret.toString();
}

/**
 * Open and close tags for lists and tables, emitted before the current line and reset for every
 * line.
 */
String listPrefix;

/**
 * Compares canonical paths, which resolve '..' and symbolic links, against the base plus a
 * trailing separator, so a sibling such as base2 does not match base. An I/O error counts as
 * outside.
 */
private boolean isInsideBase(File f) {
    try {
        String base=new File(basePath + File.separatorChar).getCanonicalPath();
        if (!base.endsWith(File.separator)) base=base + File.separator;
        return f.getCanonicalPath().startsWith(base);
    } catch (IOException e) {
        return false;
    }
}

/**
 * Splits only on '\n', and a trailing '\r' is later removed by trim. Returns null once remaining
 * is empty, and advances lineNo, which starts at -1 so the first line is 0.
 */
String getNextLine()
{
    if( remaining.length() == 0 ) return null;

    int crIndex = remaining.indexOf('\n');
    String line;
    if (crIndex < 0) {
        line=remaining;
        remaining="";
    } else {
        line = remaining.substring(0, crIndex);

        remaining = remaining.substring(crIndex+1);
    }

    lineNo++;
    return line;
}

/**
 * Creates the base directory with any missing parents if it does not exist; the result of mkdirs
 * is not checked.
 */
public WikiRenderer(String bp, String extra) {
    basePath=bp;
    File p=new File(bp);
    if ( !p.exists() ) p.mkdirs();
}
}
