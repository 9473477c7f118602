// Stand-in (stubs/): a program (binary, Java or script) or one of its runs. Its processing settings
// are in SI_PROCESSINFO: SI_PROGRAM_TYPE (1 binary, 2 Java, 3 script) and SI_ARGS, the arguments;
// the object is the interface of each type. A run's output is the first file of its SI_FILES.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.plugin.desktop.program.IBinaryProgram;
import com.dranetor.sdk.plugin.desktop.program.IJavaProgram;
import com.dranetor.sdk.plugin.desktop.program.IProgram;
import com.dranetor.sdk.plugin.desktop.program.IProgramPluginBase;
import com.dranetor.sdk.plugin.desktop.program.IScriptProgram;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;

public class ProgramObject extends DocumentObject
        implements IProgram, IProgramPluginBase, IBinaryProgram, IJavaProgram, IScriptProgram {

    public ProgramObject(InfoStore store, PropertyBag bag) {
        super(store, bag);
    }

    public int getProgramType() {
        return m_bag.bag("SI_PROCESSINFO").getInt("SI_PROGRAM_TYPE");
    }

    public Object getProgramInterface() {
        return this;
    }

    public String getArgs() {
        return BagList.string(m_bag.bag("SI_PROCESSINFO"), "SI_ARGS");
    }

    public void setArgs(String args) {
        m_bag.bag("SI_PROCESSINFO").setProperty("SI_ARGS", args);
    }

    /** The type of the output file, by its name. */
    public String getResultMIMEType() throws SDKException {
        String type = URLConnection.guessContentTypeFromName(Files.first(m_bag).getString("SI_NAME"));
        return type == null ? "application/octet-stream" : type;
    }

    public void writeResult(OutputStream out) throws SDKException, IOException {
        out.write(Files.data(Files.first(m_bag)));
    }
}
