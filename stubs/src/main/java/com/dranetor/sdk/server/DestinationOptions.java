// Stand-in (stubs/): the options of a destination plugin (its SI_DEST_SCHEDULEOPTIONS bag), seen as
// the options of disk (SI_USERNAME, SI_PASSWORD, SI_DEST_FILES), FTP (also SI_SERVERNAME, SI_PORT,
// SI_ACCOUNT), e-mail (SI_SENDER, SI_TO, SI_CC, SI_SUBJECT, SI_MESSAGE, SI_ATTACHMENTS_ENABLED,
// SI_ATTACHMENTS) or inbox (SI_DESTINATIONS, SI_SOURCE_OBJECTS, SI_SEND_OPTION,
// SI_DESTINATION_OPTION, SI_TARGET_OBJECT_NAME).
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.plugin.destination.diskunmanaged.IDiskUnmanagedOptions;
import com.dranetor.sdk.plugin.destination.ftp.IFTPOptions;
import com.dranetor.sdk.plugin.destination.managed.IManagedOptions;
import com.dranetor.sdk.plugin.destination.smtp.IAttachment;
import com.dranetor.sdk.plugin.destination.smtp.IAttachments;
import com.dranetor.sdk.plugin.destination.smtp.ISMTPOptions;

import java.util.List;
import java.util.Set;

class DestinationOptions extends BagList.Account implements IDiskUnmanagedOptions, IFTPOptions, ISMTPOptions,
        IManagedOptions {

    DestinationOptions(PropertyBag bag) {
        super(bag);
    }

    // ---- disk and FTP

    public List getDestinationFiles() {
        return new BagList(m_bag.bag("SI_DEST_FILES"));
    }

    public String getServerName() {
        return string("SI_SERVERNAME");
    }

    public void setServerName(String host) {
        m_bag.setProperty("SI_SERVERNAME", host);
    }

    public int getPort() {
        return m_bag.getInt("SI_PORT");
    }

    public void setPort(int port) {
        m_bag.setProperty("SI_PORT", port);
    }

    public String getAccount() {
        return string("SI_ACCOUNT");
    }

    public void setAccount(String account) {
        m_bag.setProperty("SI_ACCOUNT", account);
    }

    // ---- e-mail

    public String getSenderAddress() {
        return string("SI_SENDER");
    }

    public void setSenderAddress(String address) {
        m_bag.setProperty("SI_SENDER", address);
    }

    public List getToAddresses() {
        return new BagList(m_bag.bag("SI_TO"));
    }

    public List getCCAddresses() {
        return new BagList(m_bag.bag("SI_CC"));
    }

    public String getSubject() {
        return string("SI_SUBJECT");
    }

    public void setSubject(String subject) {
        m_bag.setProperty("SI_SUBJECT", subject);
    }

    public String getMessage() {
        return string("SI_MESSAGE");
    }

    public void setMessage(String message) {
        m_bag.setProperty("SI_MESSAGE", message);
    }

    public boolean isAttachmentsEnabled() {
        return m_bag.getBoolean("SI_ATTACHMENTS_ENABLED");
    }

    public void setAttachmentsEnabled(boolean enabled) {
        m_bag.setProperty("SI_ATTACHMENTS_ENABLED", enabled);
    }

    public IAttachments getAttachments() {
        return new Attachments(m_bag.bag("SI_ATTACHMENTS"));
    }

    /** Attachments, each a bag of SI_MIME_TYPE and SI_EMBED_NAME. */
    static class Attachments extends BagList implements IAttachments {
        Attachments(PropertyBag bag) {
            super(bag);
        }

        protected Object view(Object stored) {
            final PropertyBag attachment = (PropertyBag) stored;
            return new IAttachment() {
                public String getEmbedName() {
                    return BagList.string(attachment, "SI_EMBED_NAME");
                }
            };
        }

        public IAttachment add(String mimeType, String embedName) {
            PropertyBag attachment = new PropertyBag();
            attachment.setProperty("SI_MIME_TYPE", mimeType);
            attachment.setProperty("SI_EMBED_NAME", embedName);
            return (IAttachment) addBag(attachment);
        }
    }

    // ---- inbox

    public Set getDestinations() {
        return new BagList.IdSet(m_bag.bag("SI_DESTINATIONS"));
    }

    public Set getSourceObjects() {
        return new BagList.IdSet(m_bag.bag("SI_SOURCE_OBJECTS"));
    }

    public int getSendOption() {
        return m_bag.getInt("SI_SEND_OPTION");
    }

    public void setSendOption(int option) {
        m_bag.setProperty("SI_SEND_OPTION", option);
    }

    public void setDestinationOption(int option) {
        m_bag.setProperty("SI_DESTINATION_OPTION", option);
    }

    public String getTargetObjectName() {
        return string("SI_TARGET_OBJECT_NAME");
    }

    public void setTargetObjectName(String name) {
        m_bag.setProperty("SI_TARGET_OBJECT_NAME", name);
    }

    /** Whether the output is put below the instance (not in the inboxes' folders). */
    public boolean isInstanceAsParent() {
        return m_bag.getBoolean("SI_INSTANCE_AS_PARENT");
    }

    public boolean isCreateNewObject() {
        return m_bag.getBoolean("SI_CREATE_NEW_OBJECT");
    }

    public void setInstanceAsParent(boolean instanceAsParent) {
        m_bag.setProperty("SI_INSTANCE_AS_PARENT", instanceAsParent);
    }

    public void setCreateNewObject(boolean createNewObject) {
        m_bag.setProperty("SI_CREATE_NEW_OBJECT", createNewObject);
    }
}
