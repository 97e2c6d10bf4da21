/*
 * Runs each metadata operation once on one member and prints each result: add the text under the
 * ID, read it back, list the IDs, replace the text, read it again, print the binder listing, then
 * remove the ID.
 */
import com.hcl.metadata.MetadataUtils;
import com.ibm.teamz.build.binder.jni.BinderInfo;

/**
 * Runs the library's jobs on one member. Arguments: DSN MEMBER ID TEXT
 */
public class MetadataExample {

    public static void main(String[] args) throws Exception {
        String dsn = args[0], member = args[1], id = args[2], text = args[3];
        MetadataUtils.logToStderr();
        System.out.println(MetadataUtils.addMetadata(dsn, member, id, text, true));
        System.out.println(MetadataUtils.getMetadata(dsn, member, id, false));
        System.out.println(MetadataUtils.getTextClassIDs(dsn, member, false));
        System.out.println(MetadataUtils.replaceMetadata(dsn, member, id, text + " (changed)", false));
        System.out.println(MetadataUtils.getMetadata(dsn, member, id, false));
        // The binder gets the name as DSN(MEMBER), upper-cased, in bytes of the default charset.
        byte[] module = (dsn + "(" + member + ")").toUpperCase().getBytes();
        System.out.print(new String(new BinderInfo().getBinderInfo(module, "LIST=ALL".getBytes(), "LISTING".getBytes())));
        // Removing the ID last leaves the member as it was, so a rerun's add can succeed again.
        System.out.println(MetadataUtils.removeMetadata(dsn, member, id, false));
    }
}
