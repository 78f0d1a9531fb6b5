/*
 * Loads, verifies and enforces a signed license for the local node. start reads a signed
 * blocked-license list once per JVM. reloadLicense then tries service-loaded providers by
 * descending priority and falls back to a license file, checking each candidate's signature and
 * the blocked list. onIgniteStart runs checkLicense once and starts a timer with a daily expiry
 * warning and a one-minute recheck of the topology against the license limits. Grace state lives
 * in graceEnd, graceLeft and violating; once grace runs out the node stops, and the coordinator
 * fails the newest violating client. updateLicense validates new text, backs up the old file and
 * rewrites it under a lock.
 */
package org.melvalia.grid.internal.processors.license;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.text.DateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.ignite2.IgniteCheckedException;
import org.apache.ignite2.IgniteClientDisconnectedException;
import org.apache.ignite2.IgniteLogger;
import org.apache.ignite2.IgniteSystemProperties;
import org.apache.ignite2.cluster.ClusterNode;
import org.apache.ignite2.cluster.ClusterTopologyException;
import org.apache.ignite2.events.Event;
import org.apache.ignite2.internal.IgniteVersionUtils;
import org.apache.ignite2.internal.util.GridStringBuilder;
import org.apache.ignite2.internal.util.GridTimerTask;
import org.apache.ignite2.internal.util.typedef.F;
import org.apache.ignite2.internal.util.typedef.G;
import org.apache.ignite2.internal.util.typedef.internal.S;
import org.apache.ignite2.internal.util.typedef.internal.SB;
import org.apache.ignite2.internal.util.typedef.internal.U;
import org.apache.ignite2.lang.IgniteBiTuple;
import org.apache.ignite2.plugin.PluginContext;
import org.melvalia.grid.GridProduct;
import org.melvalia.grid.configuration.GridGainConfiguration;
import org.melvalia.grid.events.LicenseEvent;
import org.melvalia.grid.internal.GridPluginProcessorAdapter;
import org.melvalia.grid.internal.util.GridGainProperties;
import org.melvalia.grid.product.ProductLicense;
import org.melvalia.grid.product.ProductLicenseException;
import org.jetbrains.annotations.Nullable;

/**
 * GridGain license processor (enterprise edition).
 */
public class GridEntLicenseProcessor extends GridPluginProcessorAdapter implements LicenseProcessor {
    /** */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** */
    private static final String CERT_FILE_NAME = "gglicense.cer";

    /** */
    private static final String CERT_BLOCKED_LICENSES_FILE_NAME = "gg-blocked-licenses.cer";

    /** */
    private static final String BLOCKED_LICENSES_FILE_NAME = "blocked-licenses.xml";

    /** */
    private static final int SHUTDOWN_DELAY = 60 * 1000;

    /** */
    private static final long PERIODIC_LIC_CHECK_DELAY = 60 * 1000;

    /** */
    private static final LocalDate DATE_SINCE_LICENSES_ARE_VALID = LocalDate.of(2023, 1, 1);

    /** Property for setting value of days threshold when warning about getting expired license should be shown. */
    private final long licExpireDaysThreshold = IgniteSystemProperties.getLong("GG_LIC_EXPIRE_DAYS_THRESHOLD", 90L);

    /** Flag whether to apply MAC address intersection between license hosts. */
    private final boolean macIntersection = IgniteSystemProperties.getBoolean("GG_LICENSE_HOST_MAC_INTERSECTION", true);

    /** */
    private static final DateTimeFormatter fmt = DateTimeFormatter.ofPattern("MM/dd/yy").withZone(ZoneId.systemDefault());

    /** */
    private static final DateTimeFormatter dtFmt = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm").withZone(ZoneId.systemDefault());

    /** */
    private static final XmlMapper XML_MAPPER = GridLicenseUtil.createXmlMapper();

    /** Set of the license fields whose violations are not subject to the grace period. **/
    private final Collection<LicenseField> licenseFieldsExcludedFromGrace = new ArrayList<>();

    /** Set of blocked licenses. */
    private static final AtomicReference<Set<String>> blockedLicensesCtx = new AtomicReference<>();

    /** */
    private volatile GridLicenseV2 lic;

    /** */
    private String licContent;

    /** */
    private long startTime;

    /** */
    private long graceEnd;

    /** */
    private boolean violating;

    /** Grace/burst mode period left. */
    private volatile long graceLeft = -1;

    /** */
    private Timer licTimer;

    /** */
    private GridProductImpl product;

    /**
     * @param ctx Grid plugin context.
     * @param cfg Grid configuration.
     */
    public GridEntLicenseProcessor(PluginContext ctx, GridGainConfiguration cfg) {
        super(ctx, cfg);

        // Violations of the fields in this collection get no grace period, because isGraceViolated
        // scans it. An expired license is therefore enforced on the first failed check.
        licenseFieldsExcludedFromGrace.add(LicenseField.EXPIRE_DATE);
    }

    /** {@inheritDoc} */
    @Override public void start() throws IgniteCheckedException {
        super.start();

        // The blocked list is static, so only the first processor in this JVM reads and verifies
        // it, and later instances reuse it. A read or verification failure throws and aborts
        // start.
        if (blockedLicensesCtx.get() == null) {
            Set<String> blockedLicenses = readBlockedLicensesFromResources(BLOCKED_LICENSES_FILE_NAME, log);

            // If two processors race here, compareAndSet keeps whichever set was stored first and
            // drops the other. Both sets come from the same resource name.
            blockedLicensesCtx.compareAndSet(null, blockedLicenses);
        }

        // This must follow the blocked-list setup, because checkLicenseIsNotBlocked asserts that
        // the list is present. If no license can be loaded, the exception ends start and product
        // is never created.
        reloadLicense();
        product = new GridProductImpl(igniteCtx, this);
    }

    /**
     * Reads list of blocked licenses from resources.
     * Integrity of blocked licenses list is checked.
     *
     * @param fileName File name to be used.
     * @param log The logger to be used.
     * @return The set of blocked licenses.
     * @throws ProductLicenseException In case if any problem occurred during reading.
     */
    static Set<String> readBlockedLicensesFromResources(String fileName, IgniteLogger log)
        throws ProductLicenseException {
        // The order is fixed: parse the bundled XML, reject it unless its product version and
        // signature check out, and only then expose the ids.
        GridBlockedLicenses blockedLicenses = getBlockedLicenesesContent(fileName, log);

        verifyBlockedLicensesListIntegrity(blockedLicenses, log);

        return blockedLicenses.getIds();
    }

    /** */
    private static GridBlockedLicenses getBlockedLicenesesContent(String fileName, IgniteLogger log) throws ProductLicenseException {
        // The resource is looked up through the context class loader, so the name resolves from
        // the classpath root. The certificates are resolved relative to this class's package
        // instead.
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName)) {
            // A missing list is fatal; there is no fallback to an empty set.
            if (in == null)
                throw new ProductLicenseException("Blocked licenses list is missing: " + fileName,
                    "Blocked licenses list is missing.");

            ByteArrayOutputStream out = new ByteArrayOutputStream();

            try {
                U.copy(in, out);
            }
            catch (IOException e) {
                throw new ProductLicenseException("Failed to read list of blocked licenses.",
                    "Problem reading the content of blocked licenses.", e);
            }
            finally {
                U.close(in, log);
            }

            byte[] blockedLicensesContent = out.toByteArray();

            U.close(out, log);

            try {
                // Jackson maps the whole document into GridBlockedLicenses. Malformed XML surfaces
                // as an IOException and becomes a ProductLicenseException with no short message.
                return XML_MAPPER.readValue(blockedLicensesContent, GridBlockedLicenses.class);
            }
            catch (IOException e) {
                throw new ProductLicenseException("Failed to load or parse list of blocked licenses.", null, e);
            }
        }
        catch (IOException e) {
            // Catches an IOException that escapes the resource block, such as one raised when the
            // stream is closed.
            throw new ProductLicenseException("Failed to read list of blocked licenses.",
                "Problem reading the content of blocked licenses.", e);
        }
    }

    /**
     * Verifies the integrity of blocked licenses list.
     * If the list was invalid, an exception was thrown.
     *
     * @param blockedLicenses Blocked licenses to verify.
     * @param log The logger to be used.
     * @throws ProductLicenseException In case if list integrity is broken.
     */
    private static void verifyBlockedLicensesListIntegrity(GridBlockedLicenses blockedLicenses,
        IgniteLogger log) throws ProductLicenseException {
        PublicKey key;

        // Loaded relative to this class's package, so the certificate must sit under the same
        // package path as the class.
        try (InputStream in = GridEntLicenseProcessor.class.getResourceAsStream(CERT_BLOCKED_LICENSES_FILE_NAME)) {
            if (in == null)
                throw new ProductLicenseException("License X509 certificate not found: " + CERT_BLOCKED_LICENSES_FILE_NAME,
                    "Certificate not found.");

            ByteArrayOutputStream out = new ByteArrayOutputStream();

            try {
                U.copy(in, out);
            }
            catch (IOException e) {
                throw new ProductLicenseException("Failed to read X509 certificate for list of banned licenses.",
                    "Problem reading certificate.", e);
            }
            finally {
                U.close(in, log);
            }

            byte[] cert = out.toByteArray();

            U.close(out, log);

            try {
                // Only the certificate's public key is kept; it is used for the signature check
                // below.
                key = CertificateFactory.getInstance("X.509").
                    generateCertificate(new ByteArrayInputStream(cert)).getPublicKey();
            }
            catch (CertificateException e) {
                throw new ProductLicenseException("Invalid X509 certificate for list of banned licenses.",
                    "Invalid X509 certificate.", e);
            }
        }
        catch (IOException e) {
            throw new ProductLicenseException("Failed to read X509 certificate for list of banned licenses.",
                "Problem reading certificate.", e);
        }

        // The list must be built for exactly this build. Its product version string is compared
        // with IgniteVersionUtils.VER_STR by equality, so a null or different version rejects the
        // list before any signature work.
        if (!Objects.equals(IgniteVersionUtils.VER_STR, blockedLicenses.getProductVersion()))
            throw new ProductLicenseException("Product version of blocked licenses list doesn't match to the current.",
                "Wrong product version.");

        try {
            // A false result and a GeneralSecurityException end in the same exception. Callers can
            // tell a bad signature from a crypto failure only through the cause.
            if (!GridLicenseUtil.verifyBlockedLicensesListSignature(key, blockedLicenses)) {
                throw new ProductLicenseException("Blocked licenses list is invalid or has been tempered with.",
                "Invalid list of blocked licenses.");
            }
        }
        catch (GeneralSecurityException e) {
            throw new ProductLicenseException("Blocked licenses list is invalid or has been tempered with.",
                "Invalid list of blocked licenses.", e);
        }
    }

    /**
     * Verifies whether the new license is listed as blocked one. A license without issue date is treated as blocked.
     *
     * @param license The license to check.
     * @throws ProductLicenseException If license is blocked.
     */
    private void checkLicenseIsNotBlocked(GridLicenseV2 license) throws ProductLicenseException {
        // start fills blockedLicensesCtx before any license is loaded, so this holds on every path
        // that reaches here.
        assert blockedLicensesCtx.get() != null;

        // Ids are matched through UUID.toString, so list entries must use that lowercase
        // hyphenated form. A license with no issue date is rejected here, which is why
        // maintenanceEndDate can read the issue date without a null check.
        if (blockedLicensesCtx.get().contains(license.getId().toString()) || license.getIssueDate() == null)
            throw new ProductLicenseException("The license is blocked and can't be used: " + license.getId(),
                "The license is blocked.");
    }

    /**
     * @throws ProductLicenseException If license is invalid.
     */
    private void reloadLicense() throws ProductLicenseException {
        // Uses the same monitor as the file rewrite in updateLicense, so a reload never
        // interleaves with replacing lic and the file. The method runs at start and on every
        // periodic check, so each check re-reads the license from its source.
        synchronized (this) {
            List<LicenseProvider> providers = new ArrayList<>();

            // Providers are discovered afresh on each call through ServiceLoader.
            ServiceLoader<LicenseProvider> loader = ServiceLoader.load(LicenseProvider.class);

            for (LicenseProvider provider : loader)
                providers.add(provider);

            // Sorted by descending priority. List.sort is stable, so providers with equal priority
            // keep their ServiceLoader order. For priorities 10, 50 and 30, the providers are
            // tried in the order 50, 30, 10.
            providers.sort((a, b) -> Integer.compare(b.priority(), a.priority()));

            for (LicenseProvider provider : providers) {
                try {
                    // A provider that reports it cannot serve this environment is skipped without
                    // counting as a failure.
                    if (!provider.canProvideLicense()) {
                        log.info("Provider " + provider.getClass().getSimpleName() + 
                            " cannot provide license in current environment, trying next provider");
                        continue;
                    }

                    log.info("Attempting to load license via " + provider.getClass().getSimpleName() + 
                        " (priority=" + provider.priority() + ")");

                    GridLicenseV2 tmp = provider.loadLicense(log);

                    // Signature checking depends on the provider, but the blocked-list check below
                    // applies to every provider.
                    if (provider.requiresIntegrityVerification())
                        verifyLicenseIntegrity(tmp, log);

                    checkLicenseIsNotBlocked(tmp);

                    // The field is assigned only after all checks pass, so a rejected candidate
                    // never replaces the current license. The first accepted provider ends the
                    // loop.
                    lic = tmp;

                    // Boolean.TRUE.equals treats a null flag as false.
                    if (Boolean.TRUE.equals(lic.getUpdateNotifierDisabled()))
                        igniteCtx.cluster().disableUpdateNotifier();

                    U.log(log, "License successfully loaded via " + provider.getClass().getSimpleName());

                    ackLicense();

                    return;
                }
                catch (ProductLicenseException e) {
                    // Only a ProductLicenseException moves on to the next provider; any other
                    // exception leaves the method at once.
                    U.warn(log, "Provider " + provider.getClass().getSimpleName() + 
                        " failed to load license, falling back to next provider: " + e);
                    
                    log.info("Provider failure details", e.getMessage());
                }
            }

            // Reached only when no provider yielded a license, and here the signature and blocked
            // checks are both mandatory. The local licContent hides the field of the same name, so
            // this path leaves the field unchanged.
            String licUrl = getLicenseUrl();

            if (licUrl != null) {
                GridLicenseV2 tmp;
                String licContent = new FileLicenseProvider().getLicenseContent(licUrl);
                
                try {
                    // A parse error becomes a ProductLicenseException whose message embeds the
                    // parser's message.
                    tmp = XML_MAPPER.readValue(licContent, GridLicenseV2Adapter.class);
                }
                catch (IOException e) {
                    throw new ProductLicenseException("Failed to load or parse license: " + e.getMessage(), null, e);
                }

                verifyLicenseIntegrity(tmp, log);
                checkLicenseIsNotBlocked(tmp);

                lic = tmp;

                if (Boolean.TRUE.equals(lic.getUpdateNotifierDisabled()))
                    igniteCtx.cluster().disableUpdateNotifier();

                U.log(log, "License successfully loaded from file: " + licUrl);

                ackLicense();

                return;
            }

            // Neither a provider nor a license URL produced a license, so start or the periodic
            // check receives an exception. Inside checkLicense, that exception goes through the
            // grace logic like a violation.
            GridStringBuilder err = new GridStringBuilder();

            err.a("License file URL is not provided and cannot be determined.").
                a(" GridGain Enterprise/Ultimate edition requires a license.").
                a(" If you wish to try GridGain as a service,").
                a(" start with GridGain Nebula: https://www.vendor.example/products/cloud-service.").
                a(" If you need a license for GridGain installation, please contact Sales (sales@vendor.example).");

            throw new ProductLicenseException(err.toString(), "License file URL is not provided and cannot be determined.");
        }
    }

    /**
     * Gets the license URL.
     *
     * @return Path of license file in case it could be resolved, {@code null} otherwise.
     */
    private String getLicenseUrl() {
        // A non-empty licenseUrl system property overrides the configured URL. Only when both are
        // absent is the default file name looked up with U.resolveIgniteUrl.
        String licUrl = cfg.getLicenseUrl();

        if (System.getProperty("licenseUrl") != null && !System.getProperty("licenseUrl").equals(""))
            licUrl = System.getProperty("licenseUrl");

        if (licUrl == null) {
            URL url = U.resolveIgniteUrl("gridgain-license.xml");

            if (url != null) {
                try {
                    // A URL that cannot be turned into a URI is ignored, and the method returns
                    // null. reloadLicense then reports a missing license.
                    licUrl = url.toURI().toASCIIString();
                }
                catch (URISyntaxException ignored) {
                    // No-op.
                }
            }
        }

        return licUrl;
    }

    /**
     * Gets the license file.
     *
     * @return License file.
     * @throws ProductLicenseException If license file URL is not provided and cannot be determined.
     */
    private File getFileWithLicense() throws ProductLicenseException {
        // Uses the same resolution as reloadLicense, but the result must map to a local file
        // because updateLicense writes to it.
        String licUrl = getLicenseUrl();

        if (licUrl == null) {
            GridStringBuilder err = new GridStringBuilder();

            err.a("License file URL is not provided and cannot be determined.").
                a(" Cannot update license without a file location.");

            throw new ProductLicenseException(err.toString(), "License file URL is not provided and cannot be determined.");
        }

        // The value is first tried as a plain path. An existing directory is rejected rather than
        // being parsed as a URI.
        File file = new File(licUrl);

        if (file.exists()) {
            if (!file.isFile())
                throw new ProductLicenseException("License file is invalid: " + file.getAbsolutePath(), null);

            return file;
        }

        URI uri;

        try {
            // Values that start with file:, in any letter case, go through URL before URI; other
            // values are parsed as a URI directly. For example, file:/opt/lic.xml becomes the file
            // /opt/lic.xml.
            if (licUrl.toLowerCase().startsWith("file:")) {
                URL url = new URL(licUrl);

                uri = url.toURI();
            }
            else
                uri = new URI(licUrl);
        }
        catch (MalformedURLException e) {
            throw new ProductLicenseException("Malformed license URL [url=" + licUrl + ", err=" + e.getMessage() + ']',
                null, e);
        }
        catch (URISyntaxException e) {
            throw new ProductLicenseException("Failed to load license [uri=" + licUrl + ']', null, e);
        }

        try {
            // File(URI) accepts only absolute, hierarchical file URIs. A relative name such as
            // lic.xml that did not exist as a plain path fails here with IllegalArgumentException.
            file = new File(uri);
        }
        catch (IllegalArgumentException e) {
            throw new ProductLicenseException("Failed to load license. ", null, e);
        }

        // In every branch the file must already exist, so updateLicense never creates a new
        // license file.
        if (!file.exists())
            throw new ProductLicenseException("License file not found: " + file.getAbsolutePath(), null);

        if (!file.isFile())
            throw new ProductLicenseException("License file is invalid: " + file.getAbsolutePath(), null);

        return file;
    }

    /** {@inheritDoc} */
    @Override public void updateLicense(String licTxt) throws ProductLicenseException {
        // The local lic hides the field. The field still holds the current license, and it is used
        // below to name the backup.
        GridLicenseV2 lic;

        try {
            lic = XML_MAPPER.readValue(licTxt, GridLicenseV2Adapter.class);
        }
        catch (IOException e) {
            throw new ProductLicenseException("Failed to load or parse license: " + licTxt, null, e);
        }

        // Same order as loading: signature, then blocked list, then a violation check against the
        // current topology.
        verifyLicenseIntegrity(lic, log);
        checkLicenseIsNotBlocked(lic);

        // Unlike the periodic check, any violation rejects the new license outright with no grace
        // period. A replacement must fit the cluster as it is now.
        final LicenseViolationInfoHolder licViolInfoHldr = verifyLicenseViolation(lic);

        if (!licViolInfoHldr.getViolatedFields().isEmpty())
            throw new ProductLicenseException(licViolInfoHldr);

        // Resolved after validation, so invalid text never touches the file system.
        final File licFile = getFileWithLicense();

        synchronized (this) {
            // The backup is named after the id of the license being replaced, so each old license
            // is backed up at most once, and an existing backup for that id is left as is. This
            // needs this.lic to be non-null, which a successful start guarantees.
            File licBakFile = new File(licFile.getParentFile(),
                "gridgain-license.bak." + U.id8(this.lic.getId()) + ".xml");

            if (!licBakFile.exists())
                backupOldLicense(licFile, licBakFile);

            // Runs under the same monitor, so lic and licContent change together with the file
            // contents.
            updateLicense(licTxt, lic, licFile);
        }
    }

    /** */
    private void updateLicense(String licContent, GridLicenseV2 lic, File licFile) throws ProductLicenseException {
        // ch.lock blocks until an exclusive lock on the whole file is granted, so another process
        // holding the lock delays the update. A lock held elsewhere in this JVM raises
        // OverlappingFileLockException, which is unchecked and propagates.
        try (RandomAccessFile file = new RandomAccessFile(licFile, "rw");
             FileChannel ch = file.getChannel();
             FileLock lock = ch.lock()) {
            // Encoded with the platform default charset.
            byte[] b = licContent.getBytes();

            file.write(b);
            // Writing starts at offset 0, and setLength then cuts off any tail left from a longer
            // old file. For example, a 900-byte old file replaced by 700 bytes would otherwise
            // keep 200 stale bytes.
            file.setLength(b.length);

            // The in-memory license changes only after the write succeeds; a failed write leaves
            // the old license active.
            this.lic = lic;
            this.licContent = licContent;
        }
        catch (IOException e) {
            throw new ProductLicenseException("Failed to write the new license: " + e.getMessage(),"Write to disk problem.", e);
        }
    }

    /** */
    private void backupOldLicense(File licFile, File licBakFile) throws ProductLicenseException {
        try (RandomAccessFile file = new RandomAccessFile(licBakFile, "rw");
             FileChannel bakCh = file.getChannel()) {
            // tryLock does not wait. If another process holds the lock, it returns null and the
            // backup is skipped without error.
            FileLock fileLock = bakCh.tryLock();

            if (fileLock != null) {
                try {
                    // Reads the whole current license file and copies it byte for byte, truncating
                    // any older content in the backup.
                    byte[] b = Files.readAllBytes(licFile.toPath());

                    file.write(b);
                    file.setLength(b.length);
                }
                finally {
                    fileLock.release();
                }
            }
        }
        catch (OverlappingFileLockException ignored) {
        }
        catch (IOException e) {
            // A lock held elsewhere in this JVM is ignored above, but any other I/O error fails
            // the whole update before the new license is written.
            throw new ProductLicenseException("Failed to backup old license to " + licBakFile + " " + e.getMessage(),
                "Backup problem.", e);
        }
    }

    /**
     * Verifies the integrity of signature of the license passed in. If the signature was invalid
     * an exception was thrown.
     *
     * @param licV2 License to verify.
     * @param log The logger to be used.
     * @throws ProductLicenseException In case if signature is invalid.
     */
    public static void verifyLicenseIntegrity(GridLicenseV2 licV2, IgniteLogger log) throws ProductLicenseException {
        // Public and static, so it works without a processor instance; the certificate is re-read
        // from resources on every call.
        assert licV2 != null;

        InputStream in = GridEntLicenseProcessor.class.getResourceAsStream(CERT_FILE_NAME);

        // A missing certificate is fatal for every license source that requires verification.
        if (in == null) {
            throw new ProductLicenseException("License X509 certificate not found: " + CERT_FILE_NAME,
                "Certificate not found.");
        }

        byte[] cert;

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            U.copy(in, out);
        }
        catch (IOException e) {
            throw new ProductLicenseException("Failed to read license X509 certificate.",
                "Problem reading certificate.", e);
        }
        finally {
            U.close(in, log);
        }

        cert = out.toByteArray();

        U.close(out, log);

        PublicKey key;

        try {
            key = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert)).
                getPublicKey();
        }
        catch (CertificateException e) {
            throw new ProductLicenseException("Invalid license X509 certificate.", "Invalid X509 certificate.", e);
        }

        // The license version must be one of the versions LicenseVersion lists. This is checked
        // before the signature.
        if (!LicenseVersion.getVersions().contains(licV2.getVersion()))
            throw new ProductLicenseException("Wrong license version (" + licV2.getVersion() + ").", "Wrong version.");

        if (log.isDebugEnabled())
            log.debug("License is verified.");

        try {
            // A false result from verifySignatureV2 and a thrown GeneralSecurityException lead to
            // the same outcome.
            if (!GridLicenseUtil.verifySignatureV2(key, licV2))
                throw new ProductLicenseException("License is invalid or has been tempered with.", "Invalid license.");
        }
        catch (GeneralSecurityException e) {
            throw new ProductLicenseException("License is invalid or has been tempered with.","Invalid license.", e);
        }
    }

    /** {@inheritDoc} */
    @Override public void onIgniteStart() throws IgniteCheckedException {
        // Uptime limits count from this moment, so startTime must be set before the first
        // checkLicense.
        startTime = U.currentTimeMillis();

        if (log.isDebugEnabled())
            log.debug("License processor started.");

        // A violation with no grace left throws here and fails node start. A violation still
        // within grace only logs and lets start continue.
        checkLicense();

        // Ignite 2.17 has no daemon nodes, so every node runs the timer.
        {
            // One Timer thread runs both tasks, so a long task delays the other. Calling run on
            // the task built by createPerDayTask executes the warning once now, on this thread,
            // and through that run schedules the next one for the coming local midnight.
            licTimer = new Timer("ignite-license-checker-" + ctx.grid().name());

            // Warn on expiring license.
            createPerDayTask(
                new Runnable() {
                    @Override public void run() {
                        // Skipped while the client is disconnected; the chain of daily tasks
                        // continues.
                        if (igniteCtx.clientDisconnected())
                            return;

                        // Reads the volatile field once, so the whole check uses one license even
                        // if a reload swaps it.
                        final GridLicenseV2 lic = GridEntLicenseProcessor.this.lic;

                        assert lic != null;

                        long now = U.currentTimeMillis();

                        if (lic.getExpireDate() != null) {
                            long expireTime = lic.getExpireDate().getTime();

                            // Warns daily once expiry falls within the threshold. With the default
                            // of 90 days, a license expiring in 30 days warns each day, and one
                            // that has already expired keeps warning too.
                            if (expireTime < now + TimeUnit.DAYS.toMillis(licExpireDaysThreshold))
                                U.warn(log, "The license will expire on " + GridLicenseUtil.format(lic.getExpireDate()) + ".");
                        }
                    }
                }).run();

            // Check license validity periodically, starting after one minute.
            licTimer.scheduleAtFixedRate(new GridTimerTask() {
                // Runs first after one minute, then every minute at a fixed rate.
                @Override public void safeRun() throws InterruptedException {
                    try {
                        // Throws only when a violation is past its grace period or not eligible
                        // for grace.
                        checkLicense();

                        // Only the coordinator fails clients. The filter calls isGraceViolated,
                        // which shares graceEnd and violating with checkLicense, so a client
                        // violation starts or advances the same grace period.
                        if (U.isLocalNodeCoordinator(igniteCtx.discovery()))
                            getViolatingClientAndMessage(lic)
                                .filter(clientAndMessage -> isGraceViolated
                                    (clientAndMessage.getValue().formatViolationMessage(), clientAndMessage.getValue()))
                                .ifPresent(clientAndMessage -> tryFailViolatingClient(clientAndMessage));
                    }
                    catch (ProductLicenseException ignored) {
                        // The sleep below blocks the timer thread for the full 60 seconds, so no
                        // other license task runs before G.stop is called.
                        U.error(log, "License violation is unresolved. Ignite node will shutdown in 60 sec.");
                        U.error(log, "  ^-- Contact your support for immediate assistance (!)");

                        Thread.sleep(SHUTDOWN_DELAY);

                        G.stop(igniteCtx.igniteInstanceName(), true);
                    }
                    catch (ClusterTopologyException|IgniteClientDisconnectedException e) {
                        // Topology changes and client disconnects are transient: the check is
                        // skipped and retried on the next tick.
                        if (log.isDebugEnabled())
                            log.debug("Unable to check the license because the node is out of topology [errMsg=" +
                                e.getMessage() + ']');
                    }
                    catch (Throwable e) {
                        // Any other failure leads to a stop at once, without the 60-second delay.
                        U.error(log, "Unable to check the license due to system error.", e);
                        U.error(log, "Grid instance will be stopped...");

                        G.stop(igniteCtx.igniteInstanceName(), true);

                        // Errors are rethrown after the stop request. An uncaught throwable ends
                        // the Timer thread, so no further license tasks run.
                        if (e instanceof Error)
                            throw e;
                    }
                }
            }, PERIODIC_LIC_CHECK_DELAY, PERIODIC_LIC_CHECK_DELAY);
        }
    }

    /** {@inheritDoc} */
    @Override public void onIgniteStop(boolean cancel) {
        // licTimer is null when onIgniteStart never ran, for example when start failed.
        if (licTimer != null)
            licTimer.cancel();

        if (log != null && log.isDebugEnabled())
            log.debug("License processor stopped.");
    }

    /**
     * Prints license acknowledgement message.
     */
    private void ackLicense() {
        // All message building is skipped unless info logging is enabled.
        if (log.isInfoEnabled()) {
            final GridLicenseV2 lic = this.lic;

            assert lic != null;

            String note = lic.getLicenseNote();

            // Without a note, a message is built from the organization, plus the issue date when
            // present.
            if (note == null || note.isEmpty()) {
                if (lic.getIssueDate() != null)
                    note = "Licensed to '" + lic.getUserOrganization() + "' on " +
                        DateFormat.getDateInstance().format(lic.getIssueDate());
                else
                    note = "Licensed to '" + lic.getUserOrganization() + "'";
            }

            String txt1 = "License [ID=" + lic.getId().toString().toUpperCase() + ", type=" + lic.getType() + ']';

            SB sb = new SB();

            // Every limit entry ends with a comma and a space. The expire-date entry is always
            // added, either as a date or as never.
            if (lic.getExpireDate() != null)
                sb.a("expire-date: ").a(fmt.format(lic.getExpireDate().toInstant())).a(", ");
            else
                sb.a("expire-date: never, ");

            // Zero or negative limits count as unlimited and are left out.
            if (lic.getGracePeriod() > 0)
                sb.a("grace-burst-period: ").a(lic.getGracePeriod()).a("min., ");

            if (lic.getMaxComputers() > 0)
                sb.a("max-hosts: ").a(lic.getMaxComputers()).a(", ");

            if (lic.getMaxCpus() > 0)
                sb.a("max-cpus: ").a(lic.getMaxCpus()).a(", ");

            if (lic.getMaxNodes() > 0)
                sb.a("max-nodes: ").a(lic.getMaxNodes()).a(", ");

            if (lic.getMaxUpTime() > 0)
                sb.a("max-uptime: ").a(lic.getMaxUpTime()).a("min., ");

            if (lic.getVersionRegexp() != null)
                sb.a("ver-regexp: ").a(lic.getVersionRegexp()).a(", ");

            String attrName = lic.getAttributeName();
            String attrVal = lic.getAttributeValue();

            if (attrName != null && attrVal != null)
                sb.a("attr: " + attrName + '=' + attrVal + ", ");

            // The trailing comma and space are deleted. For example, no expiry and max-nodes 4
            // give the text expire-date: never, max-nodes: 4 inside the License limits brackets.
            String txt2 = "License limits [" + (sb.length() > 2 ? sb.d(sb.length() - 2,sb.length()).toString() : "<none>") + ']';

            if (log.isInfoEnabled()) {
                log.info(note);
                log.info(txt1);
                log.info(txt2);
            }
        }
    }

    /**
     * @throws ProductLicenseException Thrown in case of any license violation.
     */
    private void checkLicense() throws ProductLicenseException {
        try {
            // A failed reload lands in the same catch as a violation, so it is also subject to the
            // grace rules.
            reloadLicense();

            final GridLicenseV2 lic = this.lic;

            assert lic != null;

            LicenseViolationInfoHolder licViolInfoHldr = verifyLicenseViolation(lic);

            if (!licViolInfoHldr.getViolatedFields().isEmpty())
                throw new ProductLicenseException(licViolInfoHldr);

            // A clean check ends any grace period. graceEnd 0 means no grace is being tracked, and
            // -1 is what gracePeriodLeft reports when none is running.
            graceEnd = 0;
            graceLeft = -1;

            // The cleared event and log entry fire once, on the first clean check after a
            // violation.
            if (violating) {
                violating = false;

                String msg = "License violation cleared with new license.";

                // License violation cleared event.
                if (igniteCtx.event().isRecordable(1009))
                    igniteCtx.event().record(mkEvent(1009, msg, lic.getId()));

                U.log(log, msg);
            }
        }
        catch (ProductLicenseException e) {
            // Within grace the exception is swallowed, so the node keeps running. It is rethrown
            // only when grace is over or does not apply.
            if (isGraceViolated(e.getMessage(), e.licViolInfoHld()))
                throw e;
        }
    }

    /**
     * Check for grace violation.
     * @param message Violation message.
     * @param licViolInfoHld Content of the violation.
     * @return Returns grace/burst state. The result is true if violation exceeded the time set in grace period, else false.
     */
    private boolean isGraceViolated(String message, LicenseViolationInfoHolder licViolInfoHld) {
        // Uses the field lic, not necessarily the license that was checked, for the grace length
        // and the event ids.
        long now = U.currentTimeMillis();

        violating = true;

        boolean firstViolation = false;

        // If currently NOT in grace period.
        if (graceEnd == 0) {
            // graceEnd is 0 exactly when no violation is being tracked, so this block runs on the
            // first failed check after a clean one.
            boolean graceNotApplicable = false;

            // Grace period is not applied if any violated field is excluded from it.
            for (LicenseField f : licViolInfoHld.getViolatedFields()) {
                // One excluded field, such as EXPIRE_DATE, disables grace for the whole violation,
                // even if the other fields would allow it.
                if (licenseFieldsExcludedFromGrace.contains(f)) {
                    graceNotApplicable = true;
                    break;
                }
            }

            // Grace is given in minutes. For example, grace 30 starting at time t sets graceEnd to
            // t + 1,800,000 ms. With no grace, graceEnd stays 0, so each later call is again
            // treated as a first violation and logs in full.
            if (lic.getGracePeriod() > 0 && !graceNotApplicable)
                graceEnd = now + (lic.getGracePeriod() * 60 * 1000);

            firstViolation = true;
        }

        // False when no grace was set, since the current time is never below 0.
        boolean isBursting = now < graceEnd;

        if (firstViolation) {
            // License violation event.
            if (igniteCtx.event().isRecordable(1008))
                igniteCtx.event().record(mkEvent(1008, message, lic.getId()));

            // The full message is logged here only on the first violation; later calls during
            // grace log it in the branch below.
            U.error(log, message);

            String logMsg = "Contact sales@vendor.example for further assistance.";

            if (lic != null)
                logMsg += " Make sure to include your license ID: " + lic.getId().toString().toUpperCase();

            U.error(log, logMsg);
        }

        // If current or first violation was in grace period.
        if (isBursting) {
            // Whole minutes left, rounded down. For example, 20.5 minutes before graceEnd gives
            // (1,230,000 / 1000) / 60 = 20.
            graceLeft = ((graceEnd - now) / 1000) / 60;

            if (!firstViolation)
                U.error(log, message);

            // The end time shown is recomputed from the rounded minutes, so it can be up to a
            // minute earlier than graceEnd.
            String msg = "License grace/burst period - left " + U.formatMins(graceLeft) + ". " +
                "Ends at " + LocalDateTime.now().plusMinutes(graceLeft).format(dtFmt);

            U.error(log, msg);

            if (igniteCtx.event().isRecordable(1008))
                igniteCtx.event().record(mkEvent(1008, msg, lic.getId()));

            // Still in grace, so callers treat the violation as not yet enforceable.
            return false;
        }

        // Reached when the current time is past graceEnd, or when no grace was set at all.
        graceLeft = -1;

        // graceEnd stays set after expiry, so the expired message and event repeat on every check
        // until a clean check resets it.
        if (graceEnd > 0) {
            String msg = "License grace/burst period **expired**.";

            // Grace period expired event.
            if (igniteCtx.event().isRecordable(1010))
                igniteCtx.event().record(mkEvent(1010, msg, lic.getId()));

            U.error(log, msg);
        }

        return true;
    }

    /**
     * Verifies the license violation.
     * @return Violation info holder, empty if nothing is violated.
     */
    private LicenseViolationInfoHolder verifyLicenseViolation(GridLicenseV2 lic) throws ProductLicenseException {
        // Disconnected nodes report no violations, so their checks always pass (2.17 has no daemon nodes).
        if (igniteCtx.clientDisconnected())
            return new LicenseViolationInfoHolder();

        // Stays null unless a profile claims the local node; otherwise the license-wide selection
        // is used.
        Collection<ClusterNode> nodes = null;

        // If any profiles - try to find a profile matching client mode and attributes.
        boolean locNodeIncluded = false;

        int maxCpus = 0, maxNodes = 0, maxComputers = 0;

        // Profiles are tried in order, and the first whose node set contains the local node wins.
        // Its limits replace the license-wide ones, and the counts cover only that profile's
        // nodes.
        if (lic.getProfiles() != null) {
            for (GridLicenseProfile profile : lic.getProfiles()) {
                Collection<ClusterNode> profileNodes = nodes(profile.getClientMode(), profile.getAttributeName(),
                    profile.getAttributeValue());

                if (profileNodes.contains(igniteCtx.discovery().localNode())) {
                    nodes = profileNodes;
                    locNodeIncluded = true;
                    maxCpus = profile.getMaxCpus();
                    maxNodes = profile.getMaxNodes();
                    maxComputers = profile.getMaxComputers();

                    break;
                }
            }
        }

        if (nodes == null) {
            // No matching profile: nodes are selected by the license-wide client mode and
            // attribute, and the local node must be among them.
            nodes = nodes(lic.getClientMode(), lic.getAttributeName(), lic.getAttributeValue());

            locNodeIncluded = nodes.contains(igniteCtx.discovery().localNode());
            maxCpus = lic.getMaxCpus();
            maxNodes = lic.getMaxNodes();
            maxComputers = lic.getMaxComputers();
        }

        LicenseViolationInfoHolder licViolInfoHolder = new LicenseViolationInfoHolder();

        // Named limits are checked first and may add violations, which also suppresses the version
        // check below.
        processLimits(lic, licViolInfoHolder, nodes);

        long now = U.currentTimeMillis();

        // Whole minutes since onIgniteStart.
        long upTimeMin = ((now - startTime) / 1000) / 60;

        // An issue date that lies in the future counts as a violation.
        if (lic.getIssueDate() != null && lic.getIssueDate().getTime() > now) {
            licViolInfoHolder.addErrMsg("License has not started yet. Issue date: " +
                GridLicenseUtil.format(lic.getIssueDate()) + ".");

            licViolInfoHolder.addShortMsg("License has not started yet.");

            licViolInfoHolder.addViolatedField(LicenseField.ISSUE_DATE);
        }

        // Expiry is inclusive: an expire time equal to the current time already counts.
        if (lic.getExpireDate() != null && lic.getExpireDate().getTime() <= now) {
            licViolInfoHolder.addErrMsg("License is expired. Expiration date: " +
                GridLicenseUtil.format(lic.getExpireDate()) + ".");

            licViolInfoHolder.addShortMsg("License is expired (grace period is not applicable to expired licenses).");

            licViolInfoHolder.addViolatedField(LicenseField.EXPIRE_DATE);
        }

        Date maintenanceEndDate = maintenanceEndDate(lic);

        // Compares the release date of the running build, not the current time, with the end of
        // maintenance.
        if (maintenanceEndDate != null && IgniteVersionUtils.VER.releaseDate().after(maintenanceEndDate)) {
            licViolInfoHolder.addErrMsg("Release date is outside of maintenance period. Maintenance end date: " +
                GridLicenseUtil.format(maintenanceEndDate));

            licViolInfoHolder.addShortMsg("Release date is outside of maintenance period.");

            licViolInfoHolder.addViolatedField(LicenseField.MAINTENANCE_TIME);
        }

        // Inclusive: with a max uptime of 60, the violation appears once 60 whole minutes have
        // passed.
        if (lic.getMaxUpTime() > 0 && lic.getMaxUpTime() <= upTimeMin) {
            licViolInfoHolder.addErrMsg("Maximum uptime (" + U.formatMins(lic.getMaxUpTime()) +") is exceeded.");
            licViolInfoHolder.addShortMsg("Uptime is exceeded.");

            licViolInfoHolder.addViolatedField(LicenseField.MAX_UPTIME);
        }

        // The version is checked only when nothing else has been violated yet.
        if (licViolInfoHolder.getViolatedFields().isEmpty() &&
            lic.getVersionRegexp() != null) {
            try {
                String ver = GridGainProperties.get("gridgain.version");

                // matches() requires the whole version string to match. For example, with the
                // pattern 8\..* the version 8.9.1 passes and 18.1 does not.
                if (!Pattern.compile(lic.getVersionRegexp()).matcher(ver).matches()) {
                    licViolInfoHolder.addErrMsg("GridGain version (" + ver + ") does not match regular expression: '" +
                        lic.getVersionRegexp() + "'.");

                    licViolInfoHolder.addShortMsg("Invalid version.");

                    licViolInfoHolder.addViolatedField(LicenseField.VERSION_REGEXP);
                }
            }
            catch (PatternSyntaxException e) {
                // An invalid pattern in the license is reported as a version violation rather than
                // failing the check.
                licViolInfoHolder.addErrMsg("Invalid license version regular expression: '" + e.getMessage() + "'.");
                licViolInfoHolder.addShortMsg("Invalid version.");

                licViolInfoHolder.addViolatedField(LicenseField.VERSION_REGEXP);
            }
        }

        // Count limits apply only when the local node is in the selected set; otherwise the
        // mismatch of the node itself is the violation.
        if (locNodeIncluded) {
            // The comparison is strict, and a limit of 0 means no limit. For example, maxCpus 16
            // passes with 16 counted CPUs and fails with 17.
            if (maxCpus > 0 && maxCpus < getTotalCpus(nodes)) {
                licViolInfoHolder.addErrMsg("Maximum number of CPUs (" + getTotalCpus(nodes) + '/' +
                    maxCpus + ") is exceeded.");

                licViolInfoHolder.addShortMsg("Number of CPUs is exceeded.");

                licViolInfoHolder.addViolatedField(LicenseField.MAX_CPUS);
            }

            // Every selected node counts, clients and servers alike, unless the selection filtered
            // them by client mode.
            if (maxNodes > 0 && maxNodes < getTotalNodes(nodes)) {
                licViolInfoHolder.addErrMsg("Maximum number of nodes (" + getTotalNodes(nodes) + '/' +
                    maxNodes + ") is exceeded.");

                licViolInfoHolder.addShortMsg("Number of nodes is exceeded.");

                licViolInfoHolder.addViolatedField(LicenseField.MAX_NODES);
            }

            // Hosts are the groups formed by hostNeighborhood.
            if (maxComputers > 0 && maxComputers < getTotalComputers(nodes)) {
                licViolInfoHolder.addErrMsg("Maximum number of hosts (" + getTotalComputers(nodes) + '/' +
                    maxComputers + ") is exceeded.");

                licViolInfoHolder.addShortMsg("Number of hosts is exceeded.");

                licViolInfoHolder.addViolatedField(LicenseField.MAX_COMPUTERS);
            }
        }
        else {
            // Both fields are flagged, since the selection cannot tell which of the two filters
            // excluded the node.
            licViolInfoHolder.addErrMsg("Local node client mode or attribute value doesn't match license requirements.");
            licViolInfoHolder.addShortMsg("Invalid client mode or attribute value.");

            licViolInfoHolder.addViolatedField(LicenseField.CLIENT_MODE);
            licViolInfoHolder.addViolatedField(LicenseField.ATTRIBUTE_VALUE);
        }

        // Each violation adds exactly one long and one short message, keeping the two lists
        // aligned.
        assert licViolInfoHolder.getErrMsgs().size() == licViolInfoHolder.getShortMsgs().size();

        return licViolInfoHolder;
    }

    /**
     * Processes the generic license limits check.
     *
     * @param lic The license to check.
     * @param licViolInfoHldr The aggregator for license check violation context.
     * @param nodes List of the nodes to check.
     */
    private void processLimits(
        GridLicenseV2 lic, LicenseViolationInfoHolder licViolInfoHldr, Collection<ClusterNode> nodes) {
        // A license without named limits skips this step.
        if (lic.getLimits() == null)
            return;

        // Limit names with no registered checker are ignored.
        for (GridLicenseLimit limit : lic.getLimits())
            GridLicenseLimitChecker.getChecker(limit.getName())
                .ifPresent(p -> p.check(licViolInfoHldr, nodes, limit.getValue()));
    }

    /**
     * Tries to finish node with id nodeId, because of license violation.
     * */
    private void tryFailViolatingClient(IgniteBiTuple<ClusterNode, LicenseViolationInfoHolder> nodeAndMessage) {
        // The node is failed through discovery, with the formatted violation text as the reason.
        UUID nodeId = nodeAndMessage.getKey().id();

        U.error(log, "License violation is unresolved. Ignite client with id=" + nodeId + " will be failed");
        U.error(log, "  ^-- Contact your support for immediate assistance (!)");

        igniteCtx.discovery().failNode(nodeId, nodeAndMessage.getValue().formatViolationMessage());
    }

    /**
     * Looking for node that violates the license.
     *
     * @param lic GridLicenseV2 license
     * @return If license is violated then {@link Optional} should contain a tuple (node, violation info),
     * that describes why this node violates license, the node should be the latest client to join,
     * otherwise the {@link Optional} is empty.
     */
    private Optional<IgniteBiTuple<ClusterNode, LicenseViolationInfoHolder>> getViolatingClientAndMessage(final GridLicenseV2 lic) {

        // Profiles are checked in order, and the first one with a violation decides. Only then is
        // the whole cluster checked against the license-wide limits, and the license-wide client
        // mode and attribute are not applied to that final check.
        if (lic.getProfiles() != null) {
            for (GridLicenseProfile profile : lic.getProfiles()) {
                Optional<IgniteBiTuple<ClusterNode, LicenseViolationInfoHolder>> violatingClient
                    = getViolatingClientAndMessage(nodes(
                    profile.getClientMode(), profile.getAttributeName(), profile.getAttributeValue()),
                    profile.getMaxCpus(), profile.getMaxNodes(), profile.getMaxComputers());

                if (violatingClient.isPresent())
                    return violatingClient;
            }
        }

        return getViolatingClientAndMessage(nodes(null, null, null), lic.getMaxCpus(), lic.getMaxNodes(), lic.getMaxComputers());
    }

    /**
     * Looking for node in given {@code nodes} that violates the license.
     *
     * @param nodes all nodes in cluster which we are looking for node that violate license
     * @param maxCpus maxCpus allowed by license
     * @param maxNodes maxNodes allowed by license
     * @param maxComputers maxComputers allowed by license
     * @return If license is violated then {@link Optional} should contain a tuple (node, violation info),
     * that describes why this node violates license, the node should be the latest client to join,
     * otherwise the {@link Optional} is empty.
     */
    private Optional<IgniteBiTuple<ClusterNode, LicenseViolationInfoHolder>> getViolatingClientAndMessage(
        Collection<ClusterNode> nodes, int maxCpus, int maxNodes, int maxComputers) {
        // The client that would be failed is the newest one, meaning the client with the highest
        // join order.
        Optional<ClusterNode> node = nodes.stream()
            .filter(ClusterNode::isClient)
            .max(Comparator.comparingLong(ClusterNode::order));

        LicenseViolationInfoHolder licViolInfoHld = new LicenseViolationInfoHolder();

        int totalCpus = getTotalCpus(nodes);

        // A limit counts only when the set has a client to fail. An overrun made up of servers
        // alone yields an empty result here.
        if (maxCpus > 0 && maxCpus < totalCpus && node.isPresent()) {
            licViolInfoHld.addErrMsg("Maximum number of CPUs (" + totalCpus + '/' +
                maxCpus + ") is exceeded.");

            licViolInfoHld.addShortMsg("Number of CPUs is exceeded.");

            licViolInfoHld.addViolatedField(LicenseField.MAX_CPUS);
        }

        int totalNodes = getTotalNodes(nodes);

        if (maxNodes > 0 && maxNodes < totalNodes && node.isPresent()) {
            licViolInfoHld.addErrMsg("Maximum number of nodes (" + totalNodes + '/' +
                maxNodes + ") is exceeded.");

            licViolInfoHld.addShortMsg("Number of nodes is exceeded.");

            licViolInfoHld.addViolatedField(LicenseField.MAX_NODES);
        }

        int totalComputers = getTotalComputers(nodes);

        if (maxComputers > 0 && maxComputers < totalComputers && node.isPresent()) {
            licViolInfoHld.addErrMsg("Maximum number of hosts (" + totalComputers + '/' +
                maxComputers + ") is exceeded.");

            licViolInfoHld.addShortMsg("Number of hosts is exceeded.");

            licViolInfoHld.addViolatedField(LicenseField.MAX_COMPUTERS);
        }

        // Present only when some limit is exceeded and a client exists.
        if (!licViolInfoHld.getViolatedFields().isEmpty())
            return node.map(n -> new IgniteBiTuple<>(n, licViolInfoHld));

        return Optional.empty();
    }

    /**
     * Gets nodes for provided client mode and attribute name and value.
     *
     * @param clientMode Client mode for imposing client mode limitation to the nodes.
     * @param attrName Attribute name.
     * @param attrVal Attribute value.
     * @return License nodes for provided client mode and attribute name and value.
     */
    private Collection<ClusterNode> nodes(Boolean clientMode, String attrName, String attrVal) {
        // Selection works on the current discovery snapshot.
        Collection<ClusterNode> all = igniteCtx.discovery().allNodes();

        Collection<ClusterNode> filtered = new ArrayList<>(all.size());

        for (ClusterNode n : all) {
            // clientMode XOR isClient is true when the two differ. clientMode true keeps only
            // clients, false keeps only servers, and null keeps both. With attrName null no
            // attribute filter applies; otherwise the node's value must pass F.eq with attrVal.
            if ((clientMode != null && clientMode ^ n.isClient()) ||
                (attrName != null && !F.eq(n.attribute(attrName), attrVal)))
                continue;

            filtered.add(n);
        }

        return filtered;
    }

    /**
     * Creates license event.
     *
     * @param type Type to use.
     * @param msg Event message.
     * @return Newly created event.
     */
    private Event mkEvent(int type, String msg, UUID licId) {
        assert msg != null;

        // Events are issued on behalf of the local node and carry the license id.
        LicenseEvent evt = new LicenseEvent(igniteCtx.discovery().localNode(), msg, type);

        evt.licenseId(licId);

        return evt;
    }

    /**
     * Gets and calculates maintenance end date.
     *
     * @param lic License.
     * @return Maintenance end date or {@code null} if maintenance time is not set.
     */
    private Date maintenanceEndDate(GridLicenseV2 lic) {
        int maintenanceTime = lic.getMaintenanceTime();

        // A maintenance time of 0 or less means there is no maintenance limit.
        if (maintenanceTime <= 0)
            return null;

        final Calendar cal = Calendar.getInstance();

        // The issue date is non-null here, because checkLicenseIsNotBlocked rejects licenses
        // without one. For example, a maintenance time of 12 adds 12 calendar months in the
        // default time zone.
        cal.setTime(lic.getIssueDate());
        cal.add(Calendar.MONTH, maintenanceTime);

        return cal.getTime();
    }

    /**
     * Gets total number of nodes on which ignite runs.
     *
     * @param nodes Cluster nodes.
     * @return Total number of nodes.
     */
    private int getTotalNodes(Collection<ClusterNode> nodes) {
        assert nodes != null;

        return nodes.size();
    }

    /**
     * Gets total number of unique computers on which ignite runs.
     *
     * @param nodes Cluster nodes.
     * @return Total number of unique computers.
     */
    private int getTotalComputers(Collection<ClusterNode> nodes) {
        assert nodes != null;

        // Counts host groups, so several nodes on one machine count as one host.
        return hostNeighborhood(nodes).size();
    }

    /**
     * Gets total number of CPUs.
     *
     * @param nodes Cluster nodes.
     * @return Total number of CPUs on which discovery SPI is running.
     */
    private int getTotalCpus(Collection<ClusterNode> nodes) {
        assert nodes != null;

        int sum = 0;

        // CPUs are taken from one node per host, so co-located nodes are not double counted. For
        // example, two nodes on an 8-CPU host and one on a 4-CPU host give 12.
        for (Collection<ClusterNode> sub : hostNeighborhood(nodes)) {
            ClusterNode first = F.first(sub);

            // An empty group adds nothing.
            sum += first == null ? 0 : first.metrics().getTotalCpus();
        }

        return sum;
    }
    
    /**
     * @param nodes Nodes.
     * @return Neighborhood map.
     */
    private Collection<Collection<ClusterNode>> hostNeighborhood(Collection<ClusterNode> nodes) {
        // The GG_LICENSE_HOST_MAC_INTERSECTION property, true by default, selects
        // GridLicenseUtil.hostNeighborhood; false selects U.neighborhood grouping instead.
        return macIntersection ? GridLicenseUtil.hostNeighborhood(nodes) : U.neighborhood(nodes).values();
    }

    /** {@inheritDoc} */
    @Nullable @Override public ProductLicense license() {
        // Requires a loaded license. Returns a snapshot, so later reloads do not change the object
        // handed out.
        final GridLicenseV2 lic = this.lic;

        assert lic != null;

        return new LicenseImpl(lic);
    }

    /** {@inheritDoc} */
    @Override public long gracePeriodLeft() {
        // Minutes left in the current grace period, or -1 when none is running. The field is
        // volatile, so other threads see the timer thread's updates.
        return graceLeft;
    }

    /** {@inheritDoc} */
    @Override public GridProduct product() {
        return product;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(GridEntLicenseProcessor.class, this);
    }

    /** */
    private TimerTask createPerDayTask(final Runnable job) {
        // A TimerTask can be scheduled only once, so each run creates a fresh task for the next
        // day.
        return new TimerTask() {
            @Override public void run() {
                // The next run is scheduled before the job runs, so a failing job does not break
                // the daily chain.
                licTimer.schedule(createPerDayTask(job), getDateOfStartOfNextDay());

                try {
                    job.run();
                }
                catch (Throwable e) {
                    // Throwable is caught so a job failure never kills the shared timer thread.
                    U.error(log, "Failed to execute job", e);
                }
            }
        };
    }
    
    /** */
    private Date getDateOfStartOfNextDay() {
        Calendar calendar = Calendar.getInstance();
        
        // Tomorrow at local midnight in the default time zone, whatever the current time of day.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        
        return calendar.getTime();
    }

    /**
     * Implementation of public {@link ProductLicense} interface.
     */
    private static class LicenseImpl implements ProductLicense {
        /** */
        private static final long serialVersionUID = 5017234673450008213L;

        /** */
        private UUID id;

        /** */
        private String ver;

        /** */
        private String verRegexp;

        /** */
        private Date issueDate;

        /** */
        private int maintenanceTime;

        /** */
        private String issueOrg;

        /** */
        private String userOrg;

        /** */
        private String note;

        /** */
        private String usrWww;

        /** */
        private String usrEmail;

        /** */
        private String usrName;

        /** */
        private Date expireDate;

        /** */
        private int maxNodes;

        /** */
        private int maxComps;

        /** */
        private int maxCpus;

        /** */
        private long maxUpTime;

        /** */
        private long gracePeriod;

        /** */
        private String attrName;

        /** */
        private String attrVal;

        /** Features Enabled set. */
        private Collection<GridLicenseFeature> enabledFeatures;

        /**
         * @param lic License to copy data from.
         */
        private LicenseImpl(GridLicenseV2 lic) {
            // Captures the license values at construction, so replacing the processor's license
            // later does not change which values this object holds.
            assert lic != null;

            id = lic.getId();
            ver = lic.getVersion();
            verRegexp = lic.getVersionRegexp();
            issueDate = lic.getIssueDate();
            maintenanceTime = lic.getMaintenanceTime();
            issueOrg = lic.getIssueOrganization();
            userOrg = lic.getUserOrganization();
            note = lic.getLicenseNote();
            usrWww = lic.getUserWww();
            usrEmail = lic.getUserEmail();
            usrName = lic.getUserName();
            expireDate = lic.getExpireDate();
            maxNodes = lic.getMaxNodes();
            maxComps = lic.getMaxComputers();
            maxCpus = lic.getMaxCpus();
            maxUpTime = lic.getMaxUpTime();
            gracePeriod = lic.getGracePeriod();
            attrName = lic.getAttributeName();
            attrVal = lic.getAttributeValue();
            enabledFeatures = lic.getEnabledFeatures();
        }

        /** {@inheritDoc} */
        @Override public String version() {
            return ver;
        }

        /** {@inheritDoc} */
        @Override public UUID id() {
            return id;
        }

        /** {@inheritDoc} */
        @Override public String versionRegexp() {
            return verRegexp;
        }

        /** {@inheritDoc} */
        @Override public Date issueDate() {
            return issueDate;
        }

        /** {@inheritDoc} */
        @Override public int maintenanceTime() {
            return maintenanceTime;
        }

        /** {@inheritDoc} */
        @Override public String issueOrganization() {
            return issueOrg;
        }

        /** {@inheritDoc} */
        @Override public String userOrganization() {
            return userOrg;
        }

        /** {@inheritDoc} */
        @Override public String licenseNote() {
            return note;
        }

        /** {@inheritDoc} */
        @Override public String userWww() {
            return usrWww;
        }

        /** {@inheritDoc} */
        @Override public String userEmail() {
            return usrEmail;
        }

        /** {@inheritDoc} */
        @Override public String userName() {
            return usrName;
        }

        /** {@inheritDoc} */
        @Override public Date expireDate() {
            return expireDate;
        }

        /** {@inheritDoc} */
        @Override public int maxNodes() {
            return maxNodes;
        }

        /** {@inheritDoc} */
        @Override public int maxComputers() {
            return maxComps;
        }

        /** {@inheritDoc} */
        @Override public int maxCpus() {
            return maxCpus;
        }

        /** {@inheritDoc} */
        @Override public long maxUpTime() {
            return maxUpTime;
        }

        /** {@inheritDoc} */
        @Override public long gracePeriod() {
            return gracePeriod;
        }

        /** {@inheritDoc} */
        @Override public String attributeName() {
            return attrName;
        }

        /** {@inheritDoc} */
        @Override public String attributeValue() {
            return attrVal;
        }

        /** {@inheritDoc} */
        @Override public Collection<GridLicenseFeature> getEnabledFeatures() { return enabledFeatures; }

        /** {@inheritDoc} */
        @Override public String toString() {
            return S.toString(LicenseImpl.class, this);
        }
    }
}
