/*
 * Holds the sales app's settings as public fields with defaults, and converts them to and from one
 * Configuracao XML document. toXml first overwrites the driver, database path, update URL and both
 * service paths, then writes the exported fields as child elements. parseXml reads the same tag
 * names back in any case and order, then calls normalizeHost so serverHost, serverHostId and
 * remoteUrl agree. Fields with no tag, such as appVersion and blockOrderEdit, are not serialized.
 * persistLimitFlag separately stores one flag in its own private file.
 */
package app.sales;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import app.text.TextBuilder;

import app.listener.ConfigFactory;

import tortador.ismobile.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public final class Config implements Serializable {
    /**
     * Replaced by a fixed address on each toXml call, read back from urlAtualizacao, and set to
     * empty by clearUpdateUrl.
     */
    public String updateUrl;
    /**
     * Written and read as the integer element distCheckin; defaults to 500.
     */
    public int checkinDistance;
    public String currentVersion;
    public int dfeType;
    public String orderServicePath;
    public boolean skipBlockedOrders;
    public String updateServicePath;
    /**
     * Kept as text including its leading colon by default; toXml escapes it and parseXml takes the
     * porta text as is.
     */
    public String port;
    public String company;
    public boolean blockCommission;
    public boolean blockLocation;
    public boolean blockNegotiation;
    public boolean releasePriceTable;
    public boolean blockVersion;
    public boolean posDestination;
    public boolean blockLateCustomers;
    public boolean blockMinValue;
    public String backupUrl;
    /**
     * Starts as a new Seller; parseXml writes code and name into this same object, and toXml reads
     * them back from it.
     */
    public Seller seller;
    public String remoteUrl;
    /**
     * Integer tipoConexao, 0 by default; non-numeric text makes Integer.parseInt throw in
     * parseXml, which ends parsing.
     */
    public int connectionType;
    public String localUrl;
    /**
     * After normalizeHost this is the bare host name without the .no-ip.info or .ddns.net suffix,
     * or null when no host could be derived.
     */
    public String serverHost;
    /**
     * 0 selects .no-ip.info, any value above 0 selects .ddns.net, and -1 means no host;
     * normalizeHost rewrites it to 0, 1 or -1.
     */
    public int serverHostId;
    /**
     * Appended to the local PostgreSQL prefix to form dbPath in toXml; empty by default.
     */
    public String database;
    public boolean blockFlex;
    public boolean releaseNegotiationPF;
    public boolean hideStock;
    public boolean hideMinValue;
    public boolean useMinPercent;
    public boolean sortProducts;
    public boolean allowNegativeFlex;
    public boolean useMaxOutsideValue;
    public boolean useItemWinLoss;
    public boolean useSalesTeam;
    public boolean stockControl;
    public boolean unlockPaymentPlan;
    /**
     * dbDriver and dbPath are recomputed by toXml on every call, so values parseXml reads for them
     * last only until the next toXml.
     */
    public String dbDriver;
    public String dbPath;
    /**
     * The default login and password are filled in again by toXml when either is null or empty.
     */
    public String dbLogin;
    public String dbPassword;
    public Version appVersion;
    // refuse to edit orders of another day; clamp typed quantities to stock
    public boolean blockOrderEdit;
    public boolean limitarQuantidade;

    /**
     * Booleans not set here start false, and the string fields not set here (updateUrl,
     * currentVersion, localUrl, remoteUrl, company, dbDriver, dbPath) start null.
     */
    public Config() {
        this.serverHost = "";
        // An empty host with id -1 means no host: the first branch of normalizeHost needs a
        // non-empty host and an id of 0 or more.
        this.serverHostId = -1;
        this.seller = new Seller();
        this.connectionType = 0;
        this.blockLateCustomers = true;
        this.stockControl = true;
        this.port = ":8080";
        this.backupUrl = null;
        this.blockFlex = false;
        this.blockVersion = false;
        this.releaseNegotiationPF = false;
        this.blockCommission = false;
        this.blockLocation = false;
        this.database = "";
        this.updateServicePath = "/AtualizarDados/AtualizarDadosWSService";
        this.orderServicePath = "/EnviarPedido/EnviarPedidoWSService";
        this.appVersion = new Version();
        this.checkinDistance = 500;
        this.unlockPaymentPlan = false;
        this.dfeType = 0;
        this.hideStock = false;
        this.dbLogin = "PDA";
        this.dbPassword = "PDA";
        this.useMinPercent = false;
        this.releasePriceTable = false;
        this.posDestination = false;
        this.blockNegotiation = false;
        this.sortProducts = false;
    }

    /**
     * Mutates this object before serializing: the driver, dbPath, updateUrl and both service paths
     * are reset to fixed values, and blank credentials get the defaults. Text fields go through
     * TextUtils.htmlEncode so characters such as < and & become entities, while numbers, the fixed
     * paths and the update URL are appended raw. Example: database "vendas" yields a caminhoDB of
     * the local PostgreSQL prefix followed by vendas.
     */
    public final String toXml() {
        this.dbDriver = "org.postgresql.Driver";
        this.dbPath = "jdbc:postgresql://localhost/" + this.database;
        if (this.dbLogin == null || this.dbLogin.isEmpty()) {
            this.dbLogin = "PDA";
        }
        if (this.dbPassword == null || this.dbPassword.isEmpty()) {
            this.dbPassword = "PDA";
        }
        this.updateUrl = "http://www.updates.example/programas/app/UpdateConfig.xml";
        this.updateServicePath = "/AtualizarDados/AtualizarDadosWSService";
        this.orderServicePath = "/EnviarPedido/EnviarPedidoWSService";
        // String values are XML-escaped; a null string field is written as the text "null".
        StringBuilder sb = new StringBuilder("<Configuracao><codigo>");
        // seller.code is an int and needs no escaping; parseXml reads it back with
        // Integer.parseInt.
        sb.append(this.seller.code);
        sb.append("</codigo><nome>");
        sb.append(TextUtils.htmlEncode(String.valueOf(this.seller.name)));
        sb.append("</nome><driverDB>");
        sb.append(this.dbDriver);
        sb.append("</driverDB><caminhoDB>");
        sb.append(TextUtils.htmlEncode(String.valueOf(this.dbPath)));
        sb.append("</caminhoDB><loginDB>");
        sb.append(TextUtils.htmlEncode(String.valueOf(this.dbLogin)));
        sb.append("</loginDB><senhaDB>");
        sb.append(TextUtils.htmlEncode(String.valueOf(this.dbPassword)));
        sb.append("</senhaDB><banco>");
        sb.append(TextUtils.htmlEncode(String.valueOf(this.database)));
        sb.append("</banco><porta>");
        sb.append(TextUtils.htmlEncode(String.valueOf(this.port)));
        sb.append("</porta><referenceAtualizaDados>");
        // Both service paths were just reset to fixed values above, so they are appended without
        // escaping.
        sb.append(this.updateServicePath);
        sb.append("</referenceAtualizaDados><referencePedido>");
        sb.append(this.orderServicePath);
        sb.append("</referencePedido><urlLocal>");
        sb.append(TextUtils.htmlEncode(String.valueOf(this.localUrl)));
        sb.append("</urlLocal><urlRemoto>");
        sb.append(TextUtils.htmlEncode(String.valueOf(this.remoteUrl)));
        sb.append("</urlRemoto><urlAtualizacao>");
        sb.append(this.updateUrl);
        sb.append("</urlAtualizacao><tipoConexao>");
        // Numeric fields are written as decimal integers, matching Integer.parseInt in parseXml.
        sb.append(this.connectionType);
        sb.append("</tipoConexao><flexNegativo>");
        // each flag is written to sb, followed by the next tags
        TextBuilder.appendFlag(this.allowNegativeFlex, sb, "</flexNegativo><bloqValMinimo>");
        TextBuilder.appendFlag(this.blockMinValue, sb, "</bloqValMinimo><usarValorMaxFora>");
        TextBuilder.appendFlag(this.useMaxOutsideValue, sb, "</usarValorMaxFora><usarPerdeGanhaItem>");
        TextBuilder.appendFlag(this.useItemWinLoss, sb, "</usarPerdeGanhaItem><naoEnvPedBloq>");
        TextBuilder.appendFlag(this.skipBlockedOrders, sb, "</naoEnvPedBloq><bloqCliAtraso>");
        TextBuilder.appendFlag(this.blockLateCustomers, sb, "</bloqCliAtraso><contrEstoque>");
        TextBuilder.appendFlag(this.stockControl, sb, "</contrEstoque><empresa>");
        // empresa sits between flag elements, so the preceding appendFlag call supplies its
        // opening tag and the next append closes it.
        sb.append(TextUtils.htmlEncode(String.valueOf(this.company)));
        sb.append("</empresa><usarEquipeVenda>");
        TextBuilder.appendFlag(this.useSalesTeam, sb, "</usarEquipeVenda><bloqFlex>");
        TextBuilder.appendFlag(this.blockFlex, sb, "</bloqFlex><bloqVersao>");
        TextBuilder.appendFlag(this.blockVersion, sb, "</bloqVersao><versaoCorrente>");
        sb.append(TextUtils.htmlEncode(String.valueOf(this.currentVersion)));
        sb.append("</versaoCorrente><host>");
        sb.append(TextUtils.htmlEncode(String.valueOf(this.serverHost)));
        sb.append("</host><idHost>");
        sb.append(this.serverHostId);
        sb.append("</idHost><liberarNegPF>");
        TextBuilder.appendFlag(this.releaseNegotiationPF, sb, "</liberarNegPF><bloqComissao>");
        // The versaoApp element is fixed text inside this suffix, not taken from appVersion or
        // currentVersion, and parseXml has no branch for it.
        TextBuilder.appendFlag(this.blockCommission, sb, "</bloqComissao><versaoApp>2131755529</versaoApp><bloqLocalizacao>");
        TextBuilder.appendFlag(this.blockLocation, sb, "</bloqLocalizacao><distCheckin>");
        sb.append(this.checkinDistance);
        sb.append("</distCheckin><desbloqPlanoPagto>");
        TextBuilder.appendFlag(this.unlockPaymentPlan, sb, "</desbloqPlanoPagto><posTipoDFe>");
        sb.append(this.dfeType);
        sb.append("</posTipoDFe><ocultarEstoque>");
        TextBuilder.appendFlag(this.hideStock, sb, "</ocultarEstoque><ocultarValMin>");
        TextBuilder.appendFlag(this.hideMinValue, sb, "</ocultarValMin><usarValMinPerc>");
        TextBuilder.appendFlag(this.useMinPercent, sb, "</usarValMinPerc><libTabPreco>");
        TextBuilder.appendFlag(this.releasePriceTable, sb, "</libTabPreco><destPos>");
        TextBuilder.appendFlag(this.posDestination, sb, "</destPos><bloqNeg>");
        TextBuilder.appendFlag(this.blockNegotiation, sb, "</bloqNeg><bloqSortProd>");
        // sortProducts is converted with AppUtils.toInt directly, and this last append also closes
        // the root element.
        return sb.append(AppUtils.toInt(Boolean.valueOf(this.sortProducts))).append("</bloqSortProd></Configuracao>").toString();
    }

    /**
     * With write true, stores AppUtils.toInt of useLimitDistance inside a limit element in the
     * private file named by the arquivo_config_temp resource, and returns the argument. With write
     * false, returns whether the last limit element in that file holds 1, or the argument
     * unchanged when the file is missing. Any exception is swallowed, so a failure returns the
     * value held at that point. Example: a file whose limit text is 1 makes a read call return
     * true whatever the argument.
     */
    public static boolean persistLimitFlag(Context context, boolean write, boolean useLimitDistance) {
        boolean updated = useLimitDistance;
        try {
            if (write) {
                // MODE_PRIVATE replaces any previous content of the file rather than appending to
                // it.
                FileOutputStream fos = context.openFileOutput(context.getString(R.string.arquivo_config_temp), Context.MODE_PRIVATE);
                fos.write(("<tmp><limit>" + AppUtils.toInt(Boolean.valueOf(useLimitDistance)) + "</limit></tmp>").getBytes());
                fos.close();
            } else {
                File file = context.getFileStreamPath(context.getString(R.string.arquivo_config_temp));
                if (file.exists()) {
                    FileInputStream fis = context.openFileInput(context.getString(R.string.arquivo_config_temp));
                    // available() is taken as the whole file length and a single read fills the
                    // buffer; the bytes are decoded with the platform default charset.
                    byte[] b_xml = new byte[fis.available()];
                    fis.read(b_xml);
                    String ss = new String(b_xml);
                    XmlPullParser parse = Xml.newPullParser();
                    parse.setInput(new StringReader(ss));
                    int parseEvent = parse.getEventType();
                    while (true) {
                        if (parseEvent == XmlPullParser.END_DOCUMENT) {
                            break;
                        } else if (parseEvent == XmlPullParser.START_TAG && parse.getName().equalsIgnoreCase("limit")) {
                            // A later limit element overrides an earlier one; non-numeric text
                            // throws and the catch returns the value held so far.
                            updated = Integer.parseInt(parse.nextText()) == 1;
                        }
                        parseEvent = parse.next();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return updated;
    }

    /**
     * Reconciles serverHost, serverHostId and remoteUrl. A non-empty serverHost with an id of 0 or
     * more wins: its suffix is stripped and the id picks the new one. Otherwise remoteUrl is
     * checked for .no-ip.info, then .ddns.net, and kept as is. With neither, the no-host state is
     * set. Example: serverHost "loja.ddns.net" with id 0 gives serverHost "loja", remoteUrl from
     * ConfigFactory.join("loja", ".no-ip.info"), and id 0.
     */
    public final void normalizeHost() {
        // serverHost must be non-null here, since its length is read before any null check.
        int length = this.serverHost.toString().length();
        String suffix = ".ddns.net";
        String hostName;
        String url;
        if (length > 0 && this.serverHostId > -1) {
            // Both suffixes are removed, so the host text's own suffix does not matter; only the
            // id chooses the one used.
            hostName = this.serverHost.replace(".no-ip.info", "").replace(".ddns.net", "");
            if (this.serverHostId == 0) {
                suffix = ".no-ip.info";
            }
            // The remote URL is rebuilt from the bare name and suffix, replacing whatever
            // remoteUrl held before.
            url = ConfigFactory.join(hostName, suffix);
        } else if (this.remoteUrl != null && this.remoteUrl.contains(".no-ip.info")) {
            // Only the suffix is removed, so any scheme or path in remoteUrl stays in the host
            // name.
            hostName = this.remoteUrl.replace(".no-ip.info", "");
            url = this.remoteUrl;
            suffix = ".no-ip.info";
        } else if (this.remoteUrl != null && this.remoteUrl.contains(".ddns.net")) {
            hostName = this.remoteUrl.replace(".ddns.net", "");
            url = this.remoteUrl;
        } else {
            // No known suffix anywhere: remoteUrl and serverHost both become null.
            suffix = null;
            hostName = null;
            url = null;
        }
        this.remoteUrl = url;
        this.serverHost = hostName;
        // The id is normalized to 0 for .no-ip.info and 1 for .ddns.net, the same mapping the
        // first branch reads; with neither suffix it is -1, no host, as in a new Config.
        this.serverHostId = suffix == null ? -1 : !suffix.equalsIgnoreCase(".no-ip.info") ? 1 : 0;
    }

    /**
     * Walks start tags at any depth, matching names case-insensitively; each known tag overwrites
     * its field, unknown tags are skipped, and absent tags leave the field as it was. Integers use
     * Integer.parseInt and flags are true only for the value 1, so "2" gives false. An exception,
     * such as non-numeric text or malformed XML, stops parsing: fields already read keep their new
     * values and later ones are untouched.
     */
    public final void parseXml(String xml) {
        XmlPullParser parse;
        int eventType;
        try {
            parse = Xml.newPullParser();
            parse.setInput(new StringReader(xml));
            eventType = parse.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (parse.getName().equalsIgnoreCase("codigo")) {
                        // Writes into the existing seller rather than replacing it, so a Seller
                        // obtained earlier through getSeller sees the change.
                        this.seller.code = Integer.parseInt(parse.nextText());
                    } else if (parse.getName().equalsIgnoreCase("nome")) {
                        this.seller.name = parse.nextText();
                    } else if (parse.getName().equalsIgnoreCase("driverDB")) {
                        this.dbDriver = parse.nextText();
                    } else if (parse.getName().equalsIgnoreCase("caminhoDB")) {
                        this.dbPath = parse.nextText();
                    } else if (parse.getName().equalsIgnoreCase("loginDB")) {
                        this.dbLogin = parse.nextText();
                    } else if (parse.getName().equalsIgnoreCase("senhaDB")) {
                        this.dbPassword = parse.nextText();
                    } else if (parse.getName().equalsIgnoreCase("banco")) {
                        this.database = parse.nextText();
                    } else if (parse.getName().equalsIgnoreCase("porta")) {
                        this.port = parse.nextText();
                    } else if (parse.getName().equalsIgnoreCase("referenceAtualizaDados")) {
                        this.updateServicePath = parse.nextText();
                    } else if (parse.getName().equalsIgnoreCase("referencePedido")) {
                        this.orderServicePath = parse.nextText();
                    } else if (parse.getName().equalsIgnoreCase("urlLocal")) {
                        this.localUrl = parse.nextText();
                    } else if (parse.getName().equalsIgnoreCase("urlRemoto")) {
                        this.remoteUrl = parse.nextText();
                    } else if (parse.getName().equalsIgnoreCase("urlAtualizacao")) {
                        this.updateUrl = parse.nextText();
                    } else if (parse.getName().equalsIgnoreCase("tipoConexao")) {
                        this.connectionType = Integer.parseInt(parse.nextText());
                    } else if (parse.getName().equalsIgnoreCase("flexNegativo")) {
                        this.allowNegativeFlex = Integer.parseInt(parse.nextText()) == 1;
                    } else if (parse.getName().equalsIgnoreCase("bloqValMinimo")) {
                        this.blockMinValue = Integer.parseInt(parse.nextText()) == 1;
                    } else if (parse.getName().equalsIgnoreCase("usarValorMaxFora")) {
                        this.useMaxOutsideValue = Integer.parseInt(parse.nextText()) == 1;
                    } else if (parse.getName().equalsIgnoreCase("usarPerdeGanhaItem")) {
                        this.useItemWinLoss = Integer.parseInt(parse.nextText()) == 1;
                    } else if (parse.getName().equalsIgnoreCase("naoEnvPedBloq")) {
                        this.skipBlockedOrders = Integer.parseInt(parse.nextText()) == 1;
                    } else if (parse.getName().equalsIgnoreCase("bloqCliAtraso")) {
                        this.blockLateCustomers = Integer.parseInt(parse.nextText()) == 1;
                    } else if (parse.getName().equalsIgnoreCase("contrEstoque")) {
                        this.stockControl = Integer.parseInt(parse.nextText()) == 1;
                    } else if (parse.getName().equalsIgnoreCase("empresa")) {
                        this.company = parse.nextText();
                    } else if (parse.getName().equalsIgnoreCase("usarEquipeVenda")) {
                        this.useSalesTeam = Integer.parseInt(parse.nextText()) == 1;
                    } else if (parse.getName().equalsIgnoreCase("bloqFlex")) {
                        this.blockFlex = Integer.parseInt(parse.nextText()) == 1;
                    } else if (parse.getName().equalsIgnoreCase("bloqVersao")) {
                        this.blockVersion = Integer.parseInt(parse.nextText()) == 1;
                    } else if (parse.getName().equalsIgnoreCase("versaoCorrente")) {
                        this.currentVersion = parse.nextText();
                    } else if (parse.getName().equalsIgnoreCase("host")) {
                        // host and idHost are only stored here; normalizeHost at the end
                        // reconciles them with urlRemoto, whatever order the tags came in.
                        this.serverHost = parse.nextText();
                    } else if (parse.getName().equalsIgnoreCase("idHost")) {
                        this.serverHostId = Integer.parseInt(parse.nextText());
                    } else if (parse.getName().equalsIgnoreCase("liberarNegPF")) {
                        this.releaseNegotiationPF = Integer.parseInt(parse.nextText()) == 1;
                    } else if (parse.getName().equalsIgnoreCase("bloqComissao")) {
                        this.blockCommission = Integer.parseInt(parse.nextText()) == 1;
                    } else if (parse.getName().equalsIgnoreCase("bloqLocalizacao")) {
                        this.blockLocation = Integer.parseInt(parse.nextText()) == 1;
                    } else if (parse.getName().equalsIgnoreCase("distCheckin")) {
                        this.checkinDistance = Integer.parseInt(parse.nextText());
                    } else if (parse.getName().equalsIgnoreCase("desbloqPlanoPagto")) {
                        this.unlockPaymentPlan = Integer.parseInt(parse.nextText()) == 1;
                    } else if (parse.getName().equalsIgnoreCase("posTipoDFe")) {
                        this.dfeType = Integer.parseInt(parse.nextText());
                    } else if (parse.getName().equalsIgnoreCase("ocultarEstoque")) {
                        this.hideStock = Integer.parseInt(parse.nextText()) == 1;
                    } else if (parse.getName().equalsIgnoreCase("ocultarValMin")) {
                        this.hideMinValue = Integer.parseInt(parse.nextText()) == 1;
                    } else if (parse.getName().equalsIgnoreCase("usarValMinPerc")) {
                        this.useMinPercent = Integer.parseInt(parse.nextText()) == 1;
                    } else if (parse.getName().equalsIgnoreCase("libTabPreco")) {
                        this.releasePriceTable = Integer.parseInt(parse.nextText()) == 1;
                    } else if (parse.getName().equalsIgnoreCase("destPos")) {
                        this.posDestination = Integer.parseInt(parse.nextText()) == 1;
                    } else if (parse.getName().equalsIgnoreCase("bloqNeg")) {
                        this.blockNegotiation = Integer.parseInt(parse.nextText()) == 1;
                    } else if (parse.getName().equalsIgnoreCase("bloqSortProd")) {
                        this.sortProducts = Integer.parseInt(parse.nextText()) == 1;
                    }
                }
                // nextText leaves the parser on the end tag, so next moves past it to the
                // following event.
                eventType = parse.next();
            }
        } catch (Exception ignored) {
        }
        // Runs after the try whether or not parsing failed, so the host fields are reconciled even
        // after a partial read.
        normalizeHost();
    }

    /**
     * Returns the live Seller, not a copy; changes to it show up in the next toXml.
     */
    public final Seller getSeller() {
        return this.seller;
    }

    /**
     * Takes effect in dbPath on the next toXml call.
     */
    public final void setDatabase(String str) {
        this.database = str;
    }

    public final void setBlockLateCustomers(boolean z) {
        this.blockLateCustomers = z;
    }

    public final void setBlockMinValue(boolean z) {
        this.blockMinValue = z;
    }

    public final void setBlockCommission(boolean z) {
        this.blockCommission = z;
    }

    public final void setBlockFlex(boolean z) {
        this.blockFlex = z;
    }

    public final void setBlockLocation(boolean z) {
        this.blockLocation = z;
    }

    public final void setBlockVersion(boolean z) {
        this.blockVersion = z;
    }

    public final void setStockControl(boolean z) {
        this.stockControl = z;
    }

    public final void setCompany(String str) {
        this.company = str;
    }

    /**
     * Only clears the flag; it becomes true through parseXml or the public field.
     */
    public final void clearAllowNegativeFlex() {
        this.allowNegativeFlex = false;
    }

    public final void setReleaseNegotiationPF(boolean z) {
        this.releaseNegotiationPF = z;
    }

    public final void clearSkipBlockedOrders() {
        this.skipBlockedOrders = false;
    }

    public final void setPort(String str) {
        this.port = str;
    }

    public final void setConnectionType(int i) {
        this.connectionType = i;
    }

    /**
     * toXml overwrites updateUrl again, so the empty value lasts only until the next
     * serialization.
     */
    public final void clearUpdateUrl() {
        this.updateUrl = "";
    }

    public final void setLocalUrl(String str) {
        this.localUrl = str;
    }

    /**
     * normalizeHost may later replace this value when a host and id are set, or set it to null
     * when it has neither known suffix.
     */
    public final void setRemoteUrl(String str) {
        this.remoteUrl = str;
    }

    public final void setUseSalesTeam(boolean z) {
        this.useSalesTeam = z;
    }

    public final void setUseItemWinLoss(boolean z) {
        this.useItemWinLoss = z;
    }

    public final void setUseMaxOutsideValue(boolean z) {
        this.useMaxOutsideValue = z;
    }

    /**
     * Written as versaoCorrente, separate from the fixed versaoApp value.
     */
    public final void setCurrentVersion(String str) {
        this.currentVersion = str;
    }
}
