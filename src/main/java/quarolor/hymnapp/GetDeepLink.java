/*
 * Turns a shared web link into a navigation target. The link is lowercased and stripped of its
 * scheme and the site host, then its path is tested against an ordered chain of substring checks,
 * and the first match picks a section code. For a few sections it also picks an id or a name,
 * checked against the local database. ProcessDeepLink writes into this object's fields as it
 * decides, then copies them onto a new GetDeepLink that it returns, so any field no branch sets
 * keeps whatever this instance held before the call. Parse and database exceptions are caught and
 * printed, and the section code stays as the branch had set it up to that point.
 */
package quarolor.hymnapp;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class GetDeepLink {
    /**
     * Section code plus the optional ids or name a caller needs to open the matching screen; each
     * branch sets only the ones its section uses.
     */
    String SectionPrefix="",BhajNo="",CatID="",CatName="",LangId="",ExpId="";

    /**
     * applang chooses which localized category name goes into CatName; context opens the hymn and
     * profile databases.
     */
    public GetDeepLink ProcessDeepLink(String shared_text,Context context,String applang){
        GetDeepLink deeplink = new GetDeepLink();
        // Lowercasing happens before any test, so every path and query key is matched in
        // lowercase; a link with CatID=5 becomes catid=5 and still matches.
        String removeurl = shared_text.trim().toLowerCase()
                .replace("https://","")
                .replace("http://","")
                .trim();
        removeurl = removeurl.replace("www.songsite.example","")
                .replace("songsite.example","");

        // Order in this chain matters: the bhajanlist and audio pages are tested before the
        // broader "/bhajan/category/" test, which would otherwise catch them.
        if(removeurl.toLowerCase().contains("/bhajan/category/bhajanlist.aspx"))
        {
            /*All Bhajans*/
            SectionPrefix = "ALLHM";
            if(removeurl.toLowerCase().contains("/bhajan/category/bhajanlist.aspx?catid"))
            {
                // The stripped string is a relative path with a query, which Uri.parse still
                // treats as hierarchical, so getQueryParameter can read it.
                Uri uri = Uri.parse(removeurl);
                String catid_str = uri.getQueryParameter("catid");
                if(catid_str!=null && !catid_str.equals(""))
                {
                    try{
                        // A non-numeric catid throws here and is caught, and an id with no
                        // category row skips the block, so in both cases the section stays ALLHM.
                        int catid = Integer.parseInt(catid_str);
                        quarolorDBAdapter quarolorDBAdapter = new quarolorDBAdapter(context);
                        BhajanCat bhajancat = quarolorDBAdapter.getCatData(catid);
                        if(bhajancat!=null)
                        {
                            SectionPrefix = "VIWCAT";
                            // Rebuilt from the parsed int, so catid=007 yields CatID "7".
                            CatID = String.valueOf(catid);
                            // Any app language other than en, gu or hi falls back to the base
                            // category name.
                            if(applang.equals("en"))
                                CatName = bhajancat.getEname();
                            else if(applang.equals("gu"))
                                CatName = bhajancat.getGname();
                            else if(applang.equals("hi"))
                                CatName = bhajancat.getHname();
                            else
                                CatName = bhajancat.getCat_name();
                        }
                    }catch (Exception ex){ex.printStackTrace();}
                }
            }
            else if(removeurl.toLowerCase().contains("/bhajan/category/bhajanlist.aspx?langid"))
            {
                Uri uri = Uri.parse(removeurl);
                String lid_str = uri.getQueryParameter("langid");
                if(lid_str!=null && !lid_str.equals(""))
                {
                    try{
                        int langid = Integer.parseInt(lid_str);
                        Cursor cursor = new quarolorDBAdapter(context).FetchLangData(langid);
                        // A language counts as valid when its query returns at least one row; the
                        // cursor is closed whether or not it matched.
                        if(cursor!=null && cursor.getCount()>0)
                        {
                            SectionPrefix = "VIWLAN";
                            LangId = String.valueOf(langid);
                        }
                        if(cursor!=null)
                            cursor.close();
                    }catch (Exception ex){ex.printStackTrace();}
                }
            }
        }
        else if(removeurl.toLowerCase().contains("/bhajan/category/audio.aspx"))
        {
            /*Hymns - all Audio*/
            SectionPrefix = "AUDHM";
        }
        else if(removeurl.toLowerCase().contains("/bhajan/category/"))
        {
            /*Hymn Categories*/
            SectionPrefix = "CATHM";
        }
        else if(removeurl.toLowerCase().contains("/bhajan/language/"))
        {
            /*Hymn Languages*/
            SectionPrefix = "LANHM";
        }
        else if(removeurl.toLowerCase().contains("/bhajan/prastavna/details.aspx")) {
            /*Hymn Teaching Details*/
            SectionPrefix = "TEACH";

        }
        else if(removeurl.toLowerCase().contains("/about-kaka/")) {
            /*About page*/
            SectionPrefix = "ABTKA";
        }
        else if(removeurl.toLowerCase().contains("/book/")) {
            /*Publication*/
            SectionPrefix = "PUBLI";
        }
        else if(removeurl.toLowerCase().contains("/gallery/")) {
            /*Photo Gallery*/
            SectionPrefix = "IMGAL";
        }
        else if(removeurl.toLowerCase().contains("/feedback/")) {
            /*Contact Form*/
            SectionPrefix = "CONCT";
        }
        else if(removeurl.toLowerCase().contains("/devoteexp/"))
        {
            /* Devotee Experience */
            if(removeurl.toLowerCase().contains("/devoteexp/list.aspx")) {
                SectionPrefix = "DVEXP";
            }
            else if(removeurl.toLowerCase().contains("/devoteexp/view.aspx")){
                // The list section is the fallback for a view link; it is upgraded to a single
                // experience only when the id parses as an int.
                SectionPrefix = "DVEXP";
                Uri uri = Uri.parse(removeurl);
                String expid = uri.getQueryParameter("id");
                if(expid!=null && !expid.equals(""))
                {
                    try {
                        // only accept a numeric id
                        Integer.parseInt(expid);
                        SectionPrefix = "VWEXP";
                        // The id is stored as sent, not reparsed, so id=007 keeps its leading
                        // zeros, unlike CatID.
                        ExpId = expid;
                    }catch (Exception ex){ex.printStackTrace();}
                }
            }
            else{
                // Any other devoteexp path goes to the posting section.
                SectionPrefix = "POEXP";
            }
        }
        else if(removeurl.toLowerCase().contains("/bhajan/?id="))
        {
            // Only category links were taken earlier; a link here such as "/bhajan/?id=12" yields
            // the id "12".
            Uri uri = Uri.parse(removeurl);
            String bhajanId = uri.getQueryParameter("id");
            if(bhajanId!=null && !bhajanId.equals(""))
            {
                try{
                    int id = Integer.parseInt(bhajanId);
                    quarolorDBAdapter quarolorDBAdapter = new quarolorDBAdapter(context);
                    Bhajan bhajan = quarolorDBAdapter.fetchbhajanbyID(id);
                    if(bhajan!=null)
                    {
                        SectionPrefix = "HYMNO";
                        // BhajNo is the hymn's own number from the record, not the id in the link;
                        // an unknown id still opens the hymn section with BhajNo "0".
                        BhajNo = String.valueOf(bhajan.getBhaj_no());
                    }else{
                        SectionPrefix = "HYMNO";
                        BhajNo = "0";
                    }
                }catch (Exception ex){ex.printStackTrace();}
            }
        }
        else if(removeurl.toLowerCase().contains("/login/") ||
                removeurl.toLowerCase().contains("/account/") ||
                removeurl.toLowerCase().contains("/my_corner/"))
        {
            try {
                BhajProfileDBAdapter bhajProfileDBAdapter = new BhajProfileDBAdapter(context);
                // Any row in the login table counts as signed in; without one, every login,
                // account or my_corner link goes to the login screen.
                Cursor cursor = bhajProfileDBAdapter.fetchlogin();
                boolean isLoggedIn = false;
                if(cursor!=null && cursor.getCount()!=0)
                    isLoggedIn = true;
                if(cursor!=null)
                    cursor.close();
                if(isLoggedIn == false)
                {
                    SectionPrefix = "LOGIN";
                    /*Login*/
                }
                else
                {
                    // A signed-in user following a /login/ link lands on My Account through the
                    // final else.
                    if(removeurl.toLowerCase().contains("/account/"))
                    {
                        SectionPrefix = "MYACC";
                        /*My Account*/
                    }
                    else if(removeurl.toLowerCase().contains("/my_corner/"))
                    {
                        SectionPrefix = "MYFAV";
                        /*My Favorites*/
                    }
                    else{
                        SectionPrefix = "MYACC";
                        /*Default - My Account*/
                    }
                }
            }catch (Exception ex){ex.printStackTrace();}
        }
        else if(removeurl.toLowerCase().equals("") || removeurl.toLowerCase().equals("/"))
        {
            SectionPrefix = "HOME";
            /*Homepage*/
        }

        // A link that matches no branch leaves SectionPrefix as this instance already had it.
        deeplink.SectionPrefix = SectionPrefix;
        deeplink.BhajNo = BhajNo;
        deeplink.CatID = CatID;
        deeplink.CatName = CatName;
        deeplink.LangId = LangId;
        deeplink.ExpId = ExpId;
        return deeplink;
    }

}
