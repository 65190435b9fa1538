// Stand-in for the Sunmi printer service interface (woyou.aidlservice.jiuiv5), which no registry
// serves; on a real Sunmi device the service comes from the system, here only its local form.
package woyou.aidlservice.jiuiv5;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IWoyouService extends IInterface {
    void printerInit() throws RemoteException;

    void setFontSize(float size) throws RemoteException;

    void printTextWithFont(String text, String typeface, float fontsize) throws RemoteException;

    void printQRCode(String data, int modulesize, int errorlevel) throws RemoteException;

    void lineWrap(int n) throws RemoteException;

    abstract class Stub extends android.os.Binder implements IWoyouService {
        private static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        public static IWoyouService asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A remote binder gives null here, whereas AIDL's generated asInterface wraps it in a
            // calling proxy.
            return local instanceof IWoyouService ? (IWoyouService) local : null;
        }
    }
}
