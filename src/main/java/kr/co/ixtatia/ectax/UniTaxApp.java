/*
 * Application object holding app-wide state. On creation it builds the database path and copies
 * the bundled database from assets into it, only when no file exists there yet. It keeps the
 * network manager, the DBManager and the ASP list bean that screens share. init installs both
 * managers, and finishApp shuts the network down before the parent's own shutdown.
 */
package kr.co.ixtatia.ectax;

import com.bridelin.base.BaseApp;
import com.bridelin.util.IOUtil;
import com.bridelin.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import kr.co.ixtatia.taxinv.db.DBManager;
import kr.co.ixtatia.taxinv.net.UTNetManager;
import kr.co.ixtatia.taxinv.xmlbeans.ResASPListXMLBean;

public class UniTaxApp extends BaseApp {
    private String dbPath;
    /**
     * Serves as both the asset name to read and the file name to write.
     */
    private String dbFileName = "unitaxdb.db3";

    public static BaseApp getInstance(){
        return getUniTaxInstance();
    }
    /**
     * Cached ASP list reply shared across screens; null until setAspListBean is called.
     */
    private ResASPListXMLBean aspListBean;
    private DBManager dbManager;

    public DBManager getDbManager() {
        return dbManager;
    }

    public void setDbManager(DBManager dbManager) {
        this.dbManager = dbManager;
    }

    public ResASPListXMLBean getAspListBean() {
        return aspListBean;
    }

    public void setAspListBean(ResASPListXMLBean aspListBean) {
        this.aspListBean = aspListBean;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The asset name and the target file name are the same. For package kr.co.ixtatia.ectax
        // this gives "/data/data/kr.co.ixtatia.ectax/databases/unitaxdb.db3".
        dbPath = "/data/data/"+getPackageName()+"/databases/"+ dbFileName;
        importDBFileToDataDir();
    }

    void init(){
        // The network manager comes from makeNewInstance, while the DB manager comes from the
        // shared getInstance.
        setNetworkManager(UTNetManager.makeNewInstance());
        setDbManager(DBManager.getInstance());
    }

    @Override
    public UTNetManager getNetworkManager() {
        // The cast holds only after init has installed a UTNetManager.
        return (UTNetManager)super.getNetworkManager();
    }



    @Override
    public Class getTopActivityClass() {
        return MainActivity.class;
    }

    public static UniTaxApp getUniTaxInstance(){
        return (UniTaxApp)BaseApp.getInstance();
    }

    public String getDbFileName() {
        return dbFileName;
    }

    public String getDbPath() {
        return dbPath;
    }

    // Copies the bundled database from assets into the data directory if it is not there yet.
    private void importDBFileToDataDir(){
        Log.e(TAG, " importDBFileToDataDir()");
        BufferedOutputStream outputStream = null;
        BufferedInputStream inputStream = null;
        String dbpath = getDbPath();
        String fromDBFilename = getDbFileName();

        File toDBfile =  new File(dbpath);
        try{
            // An existing database file is left as is, so the asset is copied only once.
            if(!toDBfile.exists()){

                if(!toDBfile.getParentFile().exists()){
                    toDBfile.getParentFile().mkdirs();
                }
                toDBfile.createNewFile();
                inputStream =  new BufferedInputStream(getAssets().open(fromDBFilename));
                outputStream = new BufferedOutputStream(new FileOutputStream(toDBfile));
                // Copies in 1024-byte chunks, writing only the bytes each read returned.
                byte[] array = new byte[1024];
                int length;
                while((length = inputStream.read(array,0, array.length))!=-1){
                    outputStream.write(array, 0,length);
                }
                outputStream.flush();
                Log.e(TAG, " db file copy OK!!");
            }
        }catch(Throwable th){
            // On any failure the output is closed and the partial file deleted, so the next start
            // finds no file and copies again. Setting outputStream to null keeps the finally block
            // from closing it a second time.
            th.printStackTrace();
            IOUtil.closeOutputStream(outputStream);
            outputStream = null;
            toDBfile.delete();
        }finally {
            IOUtil.closeInputStream(inputStream);
            IOUtil.closeOutputStream(outputStream);
        }
    }

    @Override
    public void finishApp() {
        // Network shutdown runs before the parent's finishApp.
        UTNetManager.getInstance().finalizeNetwork();
        super.finishApp();
    }

}
