// Stand-in content server: the IDC services over the in-memory Store, free of any transport (locals + file in, HDA or stream out).
package standin.server;

import static standin.server.Store.CHECKED_OUT;
import static standin.server.Store.WORKFLOW;
import static standin.server.Store.date;
import static standin.server.Store.row;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import standin.server.Store.Doc;
import standin.server.Store.Folder;
import standin.server.Store.Rev;
import standin.server.Store.Step;

final class Services {
    /** The primaryFile part of a check-in. */
    record Upload(String fileName, String mime, byte[] bytes) {
    }

    /** A service answer: an HDA binder, or bytes to stream. */
    record Reply(Hda hda, byte[] bytes, String mime, String fileName, long modified) {
    }

    static final List<String> ALL_CAPS = List.of("CREATE_CHILD_FOLDER", "CREATE_CHILD_DOCUMENT", "UPDATE_METADATA",
            "DELETE", "CHECK_OUT", "CANCEL_CHECK_OUT", "COPY", "MOVE");
    private static final Pattern CRITERION = Pattern.compile("(\\w+) <(\\w+)> `((?:\\\\.|[^`\\\\])*)`");
    private static final Pattern KEYWORD = Pattern.compile("<(qsch|ftx)>(.*?)</\\1>");
    private static final Pattern BAD_NAME = Pattern.compile("[/\\\\:*?\"<>|]");

    final Store store;

    Services(Store store) {
        this.store = store;
    }

    boolean authenticate(String user, String password) {
        Store.User u = store.users.get(user);
        return u != null && u.password.equals(password);
    }

    /** Runs one service as user. The answer's LocalData echoes the request locals, overwritten by results. */
    synchronized Reply call(String user, Map<String, String> locals, Upload file) {
        Call c = new Call(user, locals, file);
        c.out.local.putAll(locals);
        try {
            Reply stream = c.run(locals.getOrDefault("IdcService", ""));
            if (stream != null) {
                return stream;
            }
        } catch (Fail f) {
            c.out.put("StatusCode", f.code).put("StatusMessageKey", "!" + f.key).put("StatusMessage", f.getMessage());
        }
        return new Reply(c.out, null, null, null, 0);
    }

    private final class Call {
        final String user;
        final Map<String, String> in;
        final Upload file;
        final Hda out = new Hda();
        final long now = System.currentTimeMillis() / 1000 * 1000;

        Call(String user, Map<String, String> in, Upload file) {
            this.user = user;
            this.in = in;
            this.file = file;
        }

        String p(String key) {
            return in.getOrDefault(key, "");
        }

        boolean flag(String key) {
            return p(key).equals("1") || p(key).equalsIgnoreCase("true");
        }

        int num(String key, int def) {
            return p(key).matches("-?\\d+") ? Integer.parseInt(p(key)) : def;
        }

        List<String> list(String key) {
            List<String> l = new ArrayList<>();
            for (String s : p(key).split(",")) {
                if (!s.isBlank()) {
                    l.add(s.trim());
                }
            }
            return l;
        }

        Reply run(String service) {
            switch (service) {
                case "GET_SERVER_INFO" -> serverInfo();
                case "GET_USER_INFO" -> userInfo();
                case "FLD_BROWSE" -> browse();
                case "FLD_INFO" -> {
                    Folder f = folder(p("item"));
                    out.rs("FolderInfo").add(folderRow(f));
                    testRows(List.of(f));
                }
                case "FLD_TEST_USER_CAPABILITIES" -> testCapabilities();
                case "DOC_INFO_BY_NAME" -> {
                    Doc d = store.doc(p("dDocName"));
                    docInfo(d, "LatestReleased".equals(p("RevisionSelectionMethod")) ? released(d) : d.latest(), "DOC_INFO");
                    for (int i = d.revs.size() - 1; i >= 0; i--) {
                        Rev r = d.revs.get(i);
                        out.rs("REVISION_HISTORY").add(row("dID", "" + r.dID, "dDocName", d.name, "dRevLabel", "" + r.number,
                                "dRevisionID", "" + r.number, "dStatus", r.status, "dInDate", date(r.inDate), "dReleaseDate",
                                r.status.equals("RELEASED") ? date(r.inDate) : "", "dFormat", Store.mime(r.originalName),
                                "dDocAuthor", r.author, "dDocAuthorFullName", fullName(r.author), "dOriginalName", r.originalName));
                        if (in.containsKey("testedCapabilities")) {
                            out.rs("TestResults").add(testRow("" + r.dID, "dID", caps(d, r)));
                        }
                    }
                }
                case "DOC_INFO" -> {
                    Object[] dr = store.docRev(num("dID", -1));
                    docInfo((Doc) dr[0], (Rev) dr[1], "DOC_INFO");
                    if (in.containsKey("testedCapabilities")) {
                        testRows(List.of(dr[0]));
                    }
                }
                case "GET_DOCPROFILES" -> {
                    out.put("dpTriggerField", store.triggerField);
                    store.profiles.forEach(pr -> out.rs("DocumentProfiles").add(new LinkedHashMap<>(pr)));
                }
                case "GET_DISPLAY_FIELDS" -> displayFields();
                case "GET_FILE" -> {
                    Object[] dr = target();
                    Rev r = (Rev) dr[1];
                    return new Reply(null, r.bytes, Store.mime(r.originalName), r.originalName, r.inDate);
                }
                case "GET_THUMBNAIL", "GET_RENDITION" -> {
                    Rev r = (Rev) target()[1];
                    if (!Store.mime(r.originalName).startsWith("image/")) {
                        throw service.equals("GET_THUMBNAIL") ? new Fail(-16, "csItemNoThumbnail", "No thumbnail for " + r.originalName)
                                : new Fail(-1, "csGeneratePreviewErrorFormatNotPreviewed", "No preview for " + r.originalName);
                    }
                    if (!Store.mime(r.originalName).equals("image/tiff")) {
                        return new Reply(null, r.bytes, Store.mime(r.originalName), r.originalName, r.inDate);
                    }
                    // a TIFF's page K (rendition pageK or thumbK; the thumbnail is page 1), as PNG
                    int page = service.equals("GET_THUMBNAIL") ? 1 : Integer.parseInt("0" + p("Rendition").replaceAll("\\D", ""));
                    List<BufferedImage> pages = tiffPages(r.bytes);
                    if (page < 1 || page > pages.size()) {
                        throw new Fail(-1, "csGeneratePreviewErrorFormatNotPreviewed", "No rendition " + p("Rendition") + " of " + r.originalName);
                    }
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    try {
                        ImageIO.write(pages.get(page - 1), "png", png);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                    return new Reply(null, png.toByteArray(), "image/png", r.originalName, r.inDate);
                }
                case "ACCESS_PREVIEW_ONPREMISE" -> preview();
                case "CHECKIN_UNIVERSAL" -> checkin();
                case "FLD_CREATE_FOLDER" -> createFolder();
                case "FLD_EDIT_FOLDER" -> editFolder();
                case "FLD_EDIT_FILE", "UPDATE_AND_GET_NEW_DOCINFO" -> editFile(service.equals("FLD_EDIT_FILE"));
                case "FLD_DELETE" -> list("items").forEach(id -> delete(item(id), true));
                case "DELETE_DOC" -> delete(store.docRev(num("dID", -1))[0], false);
                case "DELETE_REV" -> deleteRevision();
                case "RESTORE_REVISION" -> {
                    Object[] dr = store.docRev(num("dID", -1));
                    Doc d = writable((Doc) dr[0]);
                    Rev old = (Rev) dr[1];
                    store.addRev(d, old.bytes, old.originalName, user, now).meta.putAll(old.meta);
                }
                case "CHECKOUT", "UNDO_CHECKOUT" -> checkout(service.equals("CHECKOUT"));
                case "FLD_ADD_FAVORITES", "FLD_DELETE_FAVORITES" -> {
                    for (String id : list("items")) {
                        item(id);
                        if (service.equals("FLD_ADD_FAVORITES")) {
                            store.favoritesOf(user).add(id);
                        } else {
                            store.favoritesOf(user).remove(id);
                        }
                    }
                }
                case "FLD_MOVE", "FLD_COPY" -> moveOrCopy(service.equals("FLD_MOVE"));
                case "GET_SEARCH_RESULTS" -> search();
                case "GET_WORKFLOW_INFO_BYNAME" -> workflowInfo(inWorkflow(store.doc(p("dDocName"))));
                case "GET_WORKFLOW" -> {
                    Store.WfDef w = store.workflows.get(p("dWfName"));
                    if (w == null) {
                        throw new Fail(-16, "csWfWorkflowDoesNotExist", "Workflow " + p("dWfName") + " does not exist");
                    }
                    out.rs("Workflow").add(workflowRow(w));
                    for (int i = 0; i < w.steps.size(); i++) {
                        out.rs("WorkflowSteps").add(stepRow(null, w, i));
                    }
                }
                case "WORKFLOW_APPROVE", "WORKFLOW_REJECT" -> review(service.equals("WORKFLOW_APPROVE"));
                case "REMOVE_FROM_WORKFLOW_INQUEUE" -> inWorkflow(store.doc(p("dDocName"))).wf.queue.remove(user);
                case "PING_SERVER", "GET_USER_PERMISSIONS", "GET_ENVIRONMENT", "GET_ALIASES", "LOAD_USER_LOCALIZATION",
                        "GET_DATARESULTSET" -> ConvenienceServices.run(service, store, user, in, out);
                default -> throw new Fail(-1, "csNoServiceDefined," + service, "Service " + service + " is not defined");
            }
            return null;
        }

        // ---- rows --------------------------------------------------------------------------

        String fullName(String user) {
            Store.User u = store.users.get(user);
            return u == null ? user : u.fullName;
        }

        boolean isFavorite(Object item) {
            Set<String> fav = store.favoritesOf(user);
            return item instanceof Folder f ? fav.contains("fFolderGUID:" + f.guid)
                    : fav.contains("fFileGUID:" + ((Doc) item).guid) || fav.contains("dDocName:" + ((Doc) item).name);
        }

        Map<String, String> folderRow(Folder f) {
            long files = store.docs.values().stream().filter(d -> f.guid.equals(d.parent)).count();
            long folders = store.folders.values().stream().filter(c -> f.guid.equals(c.parent)).count();
            // Every folder row reports the security group "Public", an empty account and
            // fPromptForMetadata and fInhibitPropagation as "0", whatever the folder is; the real
            // content server reports each folder's own settings for these fields.
            return row("fFolderGUID", f.guid, "fFolderName", f.name, "fParentGUID", f.parent, "fFolderDescription", f.description,
                    "fCreateDate", date(f.created), "fLastModifiedDate", date(f.modified), "fCreator", f.owner,
                    "fCreatorFullName", fullName(f.owner), "fLastModifier", f.modifier, "fLastModifierFullName", fullName(f.modifier),
                    "fOwner", f.owner, "fOwnerFullName", fullName(f.owner), "fIsFavorite", isFavorite(f) ? "1" : "0",
                    "fIsLibrary", f.libraryType > 0 ? "1" : "0", "fLibraryType", "" + f.libraryType, "fPromptForMetadata", "0",
                    "fInhibitPropagation", "0", "fApplication", "", "fTargetGUID", "", "fChildItemsCount", "" + (files + folders),
                    "fChildFilesCount", "" + files, "fChildFoldersCount", "" + folders, "fSecurityGroup", "Public",
                    "fDocAccount", "", "folderPath", store.path(f), "fItemGUID", f.guid, "fItemName", f.name);
        }

        Map<String, String> fileRow(Doc d, Rev r) {
            Map<String, String> m = new LinkedHashMap<>();
            if (d.guid != null) {
                Folder parent = store.folders.get(d.parent);
                m.putAll(row("fFileGUID", d.guid, "fFileName", d.fileName, "fParentGUID", d.parent, "fFileType", "owner",
                        "filePath", (parent == null ? "" : store.path(parent)) + "/" + d.fileName, "fItemGUID", d.guid,
                        "fItemName", d.fileName));
            }
            String mime = Store.mime(r.originalName);
            // dSecurityGroup is always "Public" and dDocAccount is always empty here, and no value
            // from the check-in changes them; the real content server returns the values stored
            // with each revision.
            m.putAll(row("dID", "" + r.dID, "dDocName", d.name, "dRevLabel", "" + r.number, "dRevisionID", "" + r.number,
                    "dFileSize", "" + r.bytes.length, "dExtension", Store.ext(r.originalName), "dFormat", mime,
                    "dRendition1", mime.startsWith("image/") ? "T" : "", "dOriginalName", r.originalName,
                    "dDocAuthor", r.author, "dDocAuthorFullName", fullName(r.author), "dCreateDate", date(r.inDate),
                    "dInDate", date(r.inDate), "dOutDate", "", "dReleaseDate", r.status.equals("RELEASED") ? date(r.inDate) : "",
                    "dStatus", r.status, "dSecurityGroup", "Public", "dDocAccount", "",
                    "dDocCreatedDate", date(d.created), "dDocLastModifiedDate", date(d.modified), "dDocCreator", d.owner,
                    "dDocCreatorFullName", fullName(d.owner), "dDocLastModifier", d.modifier,
                    "dDocLastModifierFullName", fullName(d.modifier), "dDocOwner", d.owner, "dDocOwnerFullName", fullName(d.owner),
                    "fCreateDate", date(d.created), "fLastModifiedDate", date(d.modified), "fCreator", d.owner,
                    "fLastModifier", d.modifier, "fOwner", d.owner, "fOwnerFullName", fullName(d.owner),
                    "dCheckoutUser", d.checkoutUser, "dCheckoutUserFullName", d.checkoutUser == null ? "" : fullName(d.checkoutUser),
                    "fIsFavorite", isFavorite(d) ? "1" : "0", "dWorkflowState", ""));
            m.putAll(r.meta);
            if (d.wf != null && r == d.latest()) {
                Step s = d.wf.def.steps.get(d.wf.step);
                m.putAll(row("dWorkflowState", s.type.contains(":R:") ? (s.type.contains(":C:") ? "W" : "R") : "E",
                        "dWfID", d.wf.def.id, "dWfName", d.wf.def.name, "dWfStatus", "INPROGRESS", "dWfType", "Basic",
                        "dWfStepID", stepId(d.wf.def, d.wf.step), "dWfStepName", s.name, "dWfStepType", s.type,
                        "dUsers", store.stepUsers(d, s)));
            }
            return m;
        }

        /** The file row goes to LocalData (read first by the client) and to result set rsName. */
        void docInfo(Doc d, Rev r, String rsName) {
            Map<String, String> row = fileRow(d, r);
            out.local.putAll(row);
            out.rs(rsName).add(row);
        }

        // ---- capabilities ---------------------------------------------------------------------

        Map<String, Boolean> caps(Object item, Rev rev) {
            // These capabilities depend only on whether a folder is fixed or a library, and on who
            // has a file checked out. The user's security group and account rights are never
            // checked, while in the real content server those rights decide what each user may do.
            Map<String, Boolean> c = new LinkedHashMap<>();
            if (item instanceof Folder f) {
                boolean fixed = Store.isFixed(f.guid), lib = f.libraryType > 0;
                boolean container = !Set.of(WORKFLOW, CHECKED_OUT).contains(f.guid) && !f.guid.endsWith(":FAVORITES");
                c.put("CREATE_CHILD_FOLDER", container);
                c.put("CREATE_CHILD_DOCUMENT", container && !fixed);
                c.put("UPDATE_METADATA", !fixed);
                c.put("DELETE", !fixed);
                c.put("COPY", !fixed && !lib);
                c.put("MOVE", !fixed && !lib);
            } else {
                Doc d = (Doc) item;
                boolean mine = d.checkoutUser == null || d.checkoutUser.equals(user);
                c.put("UPDATE_METADATA", mine);
                c.put("DELETE", mine);
                c.put("CHECK_OUT", d.checkoutUser == null);
                c.put("CANCEL_CHECK_OUT", user.equals(d.checkoutUser));
                c.put("COPY", d.guid != null);
                c.put("MOVE", d.guid != null && mine);
                if (rev != null) {
                    c.put("RESTORE_REVISION", d.revs.size() > 1 && mine);
                    c.put("DELETE_REVISION", rev.author.equals(user) && d.revs.size() > 1 && mine);
                }
            }
            return c;
        }

        Map<String, String> testRow(String id, String type, Map<String, Boolean> caps) {
            Map<String, String> r = row("dID", id, "dType", type);
            List<String> tested = in.containsKey("testedCapabilities") ? list("testedCapabilities") : ALL_CAPS;
            tested.forEach(t -> r.put(t, caps.getOrDefault(t, false) ? "1" : "0"));
            return r;
        }

        /** TestResults rows for folders (by GUID) and files (by GUID and by dDocName). */
        void testRows(List<?> items) {
            for (Object item : items) {
                if (item instanceof Folder f) {
                    out.rs("TestResults").add(testRow(f.guid, "fFolderGUID", caps(f, null)));
                } else {
                    Doc d = (Doc) item;
                    if (d.guid != null) {
                        out.rs("TestResults").add(testRow(d.guid, "fFileGUID", caps(d, null)));
                    }
                    out.rs("TestResults").add(testRow(d.name, "dDocName", caps(d, null)));
                }
            }
        }

        void testCapabilities() {
            for (String id : list("testedItems")) {
                if (id.startsWith("dID:")) {
                    Object[] dr = store.docRev(Integer.parseInt(id.substring(4)));
                    out.rs("TestResults").add(testRow(id.substring(4), "dID", caps(dr[0], (Rev) dr[1])));
                } else {
                    int colon = id.indexOf(':');
                    out.rs("TestResults").add(testRow(id.substring(colon + 1), id.substring(0, colon), caps(item(id), null)));
                }
            }
            out.sets.put("testResults", out.rs("TestResults"));
        }

        // ---- lookups ----------------------------------------------------------------------------

        Object item(String id) {
            if (id.startsWith("fFolderGUID:")) {
                return store.folder(id.substring(12), user);
            } else if (id.startsWith("path:")) {
                return store.byPath(id.substring(5));
            } else if (id.startsWith("fFileGUID:")) {
                return store.docByGuid(id.substring(10));
            } else if (id.startsWith("dDocName:")) {
                return store.doc(id.substring(9));
            }
            throw new Fail(-27, "csFldInvalidItemId," + id, "Invalid item id " + id);
        }

        Folder folder(String id) {
            if (item(id) instanceof Folder f) {
                return f;
            }
            throw new Fail(-16, "csFldDoesNotExist", "Folder " + id + " does not exist");
        }

        Rev released(Doc d) {
            for (int i = d.revs.size() - 1; i >= 0; i--) {
                if (d.revs.get(i).status.equals("RELEASED")) {
                    return d.revs.get(i);
                }
            }
            throw new Fail(-16, "csItemNoLongerInSystem", "No released revision of " + d.name);
        }

        /** The revision GET_FILE-style services name: dID, item (latest) or dDocName + RevisionSelectionMethod. */
        Object[] target() {
            if (!p("dID").isEmpty()) {
                return store.docRev(num("dID", -1));
            }
            Object item = p("item").isEmpty() ? store.doc(p("dDocName")) : item(p("item"));
            if (!(item instanceof Doc d)) {
                throw new Fail(-16, "csFldDoesNotExist", "Not a file: " + p("item"));
            }
            return new Object[] {d, "LatestReleased".equals(p("RevisionSelectionMethod")) ? released(d) : d.latest()};
        }

        Doc writable(Doc d) {
            if (d.checkoutUser != null && !d.checkoutUser.equals(user)) {
                throw new Fail(-18, "csFldNoPermissionToOperation", d.name + " is checked out by " + d.checkoutUser);
            }
            return d;
        }

        Doc inWorkflow(Doc d) {
            if (d.wf == null) {
                throw new Fail(-1, "csWfDocNotInWorkflow", d.name + " is not in a workflow");
            }
            return d;
        }

        // ---- server, user, forms, preview -------------------------------------------------------

        void serverInfo() {
            out.put("dUser", user).put("dUserFullName", fullName(user));
            out.rs("Features").add(row("idcFeatureName", "FrameworkFolders", "idcFeatureLevel", "3.0"));
            out.rs("SearchSortFields").add(row("SearchFieldName", "dInDate", "SearchFieldWWString", "Release Date"));
            out.rs("SearchSortFields").add(row("SearchFieldName", "dDocTitle", "SearchFieldWWString", "Title"));
            out.rs("SearchSortFields").add(row("SearchFieldName", "dFileSize", "SearchFieldWWString", "Size"));
            out.rs("TemplateURLs").add(row("Name", "FileTemplate", "Value", "/cs/idcplg?IdcService=DOC_INFO_BY_NAME&dDocName=<$dDocName$>"));
            out.rs("TemplateURLs").add(row("Name", "FolderTemplate", "Value", "/cs/idcplg?IdcService=FLD_BROWSE&item=fFolderGUID:<$fFolderGUID$>"));
        }

        void userInfo() {
            Store.User u = store.users.get(user);
            Map<String, String> r = row("dName", u.name, "dFullName", u.fullName, "dLoginName", u.name, "dEmail", u.email);
            out.local.putAll(r);
            out.rs("USER_INFO").add(r);
        }

        void displayFields() {
            String action = p("dpAction");
            Map<String, String> values = Map.of();
            if (action.equals("Info")) {
                Object[] dr = store.docRev(num("dID", -1));
                values = fileRow((Doc) dr[0], (Rev) dr[1]);
            } else if (action.equals("FLDMetadataInfo")) {
                folder("fFolderGUID:" + p("fFolderGUID"));
            }
            for (Map<String, String> f : store.fields) {
                String name = f.get("fieldName");
                Map<String, String> r = row("fieldName", name, "fieldType", f.get("fieldType"), "fieldLabel", f.get("fieldLabel"),
                        "order", f.get("order"), "fieldLength", f.get("fieldType").equals("Memo") ? "1000" : "100", "isHidden", "0",
                        "isReadOnly", action.equals("Info") ? "1" : "0", "isRequired", f.get("isRequired"),
                        "displayValue", values.getOrDefault(name, ""), "defaultValue", f.get("defaultValue"), "isOptionList", "0");
                if (!f.get("options").isEmpty()) {
                    r.putAll(row("isOptionList", "1", "optionListType", "choice", "optionList", name + "Options"));
                    for (String o : f.get("options").split(",")) {
                        out.rs(name + "Options").add(row("dOption", o, "dDescription", o));
                    }
                }
                out.rs("DisplayFieldInfo").add(r);
            }
        }

        void preview() {
            Rev r = (Rev) target()[1];
            List<String[]> pages = new ArrayList<>(); // width and height of each page
            if (Store.mime(r.originalName).equals("image/tiff")) {
                tiffPages(r.bytes).forEach(page -> pages.add(new String[] {"" + page.getWidth(), "" + page.getHeight()}));
            } else if (Store.mime(r.originalName).startsWith("image/")) {
                boolean png = r.bytes.length > 24 && r.bytes[1] == 'P' && r.bytes[2] == 'N' && r.bytes[3] == 'G';
                pages.add(new String[] {png ? "" + java.nio.ByteBuffer.wrap(r.bytes, 16, 4).getInt() : "",
                        png ? "" + java.nio.ByteBuffer.wrap(r.bytes, 20, 4).getInt() : ""});
            }
            int n = pages.size();
            out.put("ExportInProgress", 0).put("PreviewHasError", 0).put("PreviewNotAvailable", n > 0 ? 0 : 1)
                    .put("PreviewIsStored", n > 0 ? 1 : 0).put("NumberOfCurrentPages", n)
                    .put("NumberOfCurrentThumbnails", n).put("NumberOfCurrentImage", 2 * n);
            for (int i = 1; i <= n; i++) {
                String w = pages.get(i - 1)[0], h = pages.get(i - 1)[1];
                out.rs("PAGE_INFO").add(row("PageId", "" + i, "RenditionName", "page" + i, "Width", w, "Height", h, "ExportError", ""));
                out.rs("THUMB_INFO").add(row("PageId", "" + i, "RenditionName", "thumb" + i, "Width", w, "Height", h, "ExportError", ""));
            }
        }

        /** The images of a TIFF, one a page, as the JDK's TIFF reader reads them. */
        List<BufferedImage> tiffPages(byte[] tiff) {
            try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(tiff))) {
                ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
                reader.setInput(in);
                List<BufferedImage> pages = new ArrayList<>();
                for (int i = 0, n = reader.getNumImages(true); i < n; i++) {
                    pages.add(reader.read(i));
                }
                return pages;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        // ---- browse and search ----------------------------------------------------------------------

        void browse() {
            List<Folder> parents = new ArrayList<>();
            Set<Folder> folders = new LinkedHashSet<>();
            Set<Doc> docs = new LinkedHashSet<>();
            for (String id : list("items")) {
                Folder parent = folder(id);
                parents.add(parent);
                if (parent.guid.equals(WORKFLOW)) {
                    store.docs.values().stream().filter(d -> d.wf != null && (!flag("isUserQueue") || d.wf.queue.contains(user)))
                            .forEach(docs::add);
                } else if (parent.guid.equals(CHECKED_OUT)) {
                    store.docs.values().stream().filter(d -> d.checkoutUser != null).forEach(docs::add);
                } else if (parent.guid.endsWith(":FAVORITES")) {
                    for (String fav : store.favoritesOf(user)) {
                        try {
                            Object item = item(fav);
                            if (item instanceof Folder f) {
                                folders.add(f);
                            } else {
                                docs.add((Doc) item);
                            }
                        } catch (Fail gone) {
                            // a favorite whose item was deleted
                        }
                    }
                } else {
                    store.folders.values().stream().filter(f -> parent.guid.equals(f.parent)).forEach(folders::add);
                    store.docs.values().stream().filter(d -> parent.guid.equals(d.parent)).forEach(docs::add);
                }
            }
            List<Map<String, String>> folderRows = new ArrayList<>(), fileRows = new ArrayList<>();
            List<Object> listed = new ArrayList<>(parents);
            for (Folder f : folders) {
                Map<String, String> r = folderRow(f);
                if (keep(r, "foldersFilterQuery", "foldersFilterParams")) {
                    r.put("fItemType", "Folder");
                    folderRows.add(r);
                    listed.add(f);
                }
            }
            for (Doc d : docs) {
                Map<String, String> r = fileRow(d, d.latest());
                if (keep(r, "filesFilterQuery", "filesFilterParams") && matches(p("QueryText"), r)) {
                    r.put("fItemType", "File");
                    fileRows.add(r);
                    listed.add(d);
                }
            }
            out.put("TotalChildFoldersCount", folderRows.size()).put("TotalChildFilesCount", fileRows.size());
            if (flag("doCombinedBrowse")) {
                Comparator<Map<String, String>> order = order(p("combinedSortField").isEmpty() ? "fItemName" : p("combinedSortField"),
                        p("combinedSortOrder"));
                if (flag("foldersFirst")) {
                    order = Comparator.<Map<String, String>, Boolean>comparing(r -> r.get("fItemType").equals("File")).thenComparing(order);
                }
                List<Map<String, String>> all = new ArrayList<>(folderRows);
                all.addAll(fileRows);
                all.sort(order);
                List<Map<String, String>> page = page(all, num("combinedStartRow", 0), num("combinedCount", Integer.MAX_VALUE));
                out.rs("ChildItems").addAll(page);
                out.put("TotalChildItemsCount", all.size()).put("numFolders", page.stream().filter(r -> r.get("fItemType").equals("Folder")).count())
                        .put("numFiles", page.stream().filter(r -> r.get("fItemType").equals("File")).count());
            } else {
                String type = p("itemType");
                folderRows.sort(order(p("foldersSortField").isEmpty() ? "fFolderName" : p("foldersSortField"), p("foldersSortOrder")));
                fileRows.sort(order(p("filesSortField").isEmpty() ? "fFileName" : p("filesSortField"), p("filesSortOrder")));
                List<Map<String, String>> fp = type.equals("File") ? List.of() : page(folderRows, num("folderStartRow", 0), num("folderCount", Integer.MAX_VALUE));
                List<Map<String, String>> lp = type.equals("Folder") ? List.of() : page(fileRows, num("fileStartRow", 0), num("fileCount", Integer.MAX_VALUE));
                out.rs("ChildFolders").addAll(fp);
                out.rs("ChildFiles").addAll(lp);
                int total = (type.equals("File") ? 0 : folderRows.size()) + (type.equals("Folder") ? 0 : fileRows.size());
                out.put("TotalChildItemsCount", total).put("numFolders", fp.size()).put("numFiles", lp.size());
            }
            parents.forEach(f -> out.rs("FolderInfo").add(folderRow(f)));
            testRows(listed);
        }

        /** Keyword filter (e.g. fFileName <substring> `kw`), facet parameters and favorites-only. */
        boolean keep(Map<String, String> r, String queryKey, String paramsKey) {
            for (String facet : list(paramsKey)) {
                if (!r.getOrDefault(facet, "").equalsIgnoreCase(p(facet))) {
                    return false;
                }
            }
            return matches(p(queryKey), r) && (!flag("filterFavorites") || r.get("fIsFavorite").equals("1"));
        }

        /** Every criterion "field <op> `value`" of a universal query must hold on row (the <and> joins are implied). */
        boolean matches(String query, Map<String, String> row) {
            Matcher m = CRITERION.matcher(query);
            while (m.find()) {
                String have = row.getOrDefault(m.group(1), "").toLowerCase(Locale.ROOT);
                String want = m.group(3).replaceAll("\\\\(.)", "$1").toLowerCase(Locale.ROOT);
                boolean ok = switch (m.group(2)) {
                    case "matches" -> have.equals(want);
                    case "contains" -> Arrays.asList(have.split("[\\s,]+")).contains(want);
                    default -> have.contains(want);
                };
                if (!ok) {
                    return false;
                }
            }
            return true;
        }

        Comparator<Map<String, String>> order(String field, String direction) {
            Comparator<Map<String, String>> c = (a, b) -> {
                String x = a.getOrDefault(field, ""), y = b.getOrDefault(field, "");
                return x.matches("\\d+") && y.matches("\\d+") ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareToIgnoreCase(y);
            };
            return direction.equalsIgnoreCase("Desc") ? c.reversed() : c;
        }

        <T> List<T> page(List<T> all, int start, int count) {
            int from = Math.min(Math.max(start, 0), all.size());
            return all.subList(from, (int) Math.min((long) from + Math.max(count, 0), all.size()));
        }

        void search() {
            String query = p("QueryText");
            Matcher k = KEYWORD.matcher(query);
            String[] words = k.find() ? k.group(2).toLowerCase(Locale.ROOT).trim().split("\\s+") : new String[0];
            List<Map<String, String>> hits = new ArrayList<>();
            for (Doc d : store.docs.values()) {
                Rev r = d.latest();
                Map<String, String> row = fileRow(d, r);
                StringBuilder parents = new StringBuilder();
                for (Folder f = store.folders.get(d.parent); f != null; f = store.folders.get(f.parent)) {
                    parents.append(f.guid).append(' ');
                }
                row.put("xParentFolders", parents.toString().trim());
                String text = (d.fileName + " " + r.originalName + " " + r.meta.values() + " "
                        + (Store.mime(r.originalName).startsWith("text/") ? new String(r.bytes, StandardCharsets.UTF_8) : ""))
                        .toLowerCase(Locale.ROOT);
                boolean found = Arrays.stream(words).allMatch(w -> w.isEmpty() || text.contains(w));
                if (found && matches(query, row) && matches(p("QueryFilter"), row) && (!flag("filterFavorites") || isFavorite(d))) {
                    hits.add(row);
                }
            }
            hits.sort(order(p("SortField").isEmpty() ? "dInDate" : p("SortField"), p("SortOrder").isEmpty() ? "Desc" : p("SortOrder")));
            out.put("TotalRows", hits.size());
            out.rs("SearchResults").addAll(page(hits, num("StartRow", 1) - 1, num("ResultCount", 20)));
        }

        // ---- changes ----------------------------------------------------------------------------

        String validName(String name, boolean folder) {
            if (name.isBlank()) {
                throw new Fail(-1, folder ? "csFldMustSpecifyFolderName" : "csFldMustSpecifyItemName", "A name is required");
            }
            if (!name.equals(name.trim())) {
                throw new Fail(-1, "csFldNameNoSpacePrefixSuffix", "The name may not start or end with a space");
            }
            if (BAD_NAME.matcher(name).find()) {
                throw new Fail(-1, "csPathSegmentContainsIllegalCharacter", "The name contains an illegal character");
            }
            return name;
        }

        /** The name to use in folder parent under ConflictResolutionMethod (FailDuplicates unless told otherwise); null = revise the file. */
        String freeName(String parent, String name, Object self) {
            return freeName(parent, name, self, false);
        }

        String freeName(String parent, String name, Object self, boolean mayRevise) {
            if (!taken(parent, name, self)) {
                return name;
            }
            switch (p("ConflictResolutionMethod")) {
                case "ResolveDuplicates" -> {
                    int dot = name.lastIndexOf('.');
                    String base = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot) : "";
                    for (int i = 2; ; i++) {
                        if (!taken(parent, base + " (" + i + ")" + ext, self)) {
                            return base + " (" + i + ")" + ext;
                        }
                    }
                }
                case "ReviseDuplicates" -> {
                    if (mayRevise) {
                        return null;
                    }
                }
                default -> {
                }
            }
            throw new Fail(-17, "csFldPathAlreadyExists", "An item named '" + name + "' already exists");
        }

        boolean taken(String parent, String name, Object self) {
            return store.folders.values().stream().anyMatch(f -> f != self && parent.equals(f.parent) && f.name.equalsIgnoreCase(name))
                    || store.docs.values().stream().anyMatch(d -> d != self && parent.equals(d.parent) && d.fileName.equalsIgnoreCase(name));
        }

        Folder target(String id, String capability) {
            Folder f = folder(id);
            if (!caps(f, null).get(capability)) {
                throw new Fail(-18, "csFldNoPermissionToOperation", "Items cannot be put into " + f.name);
            }
            return f;
        }

        void checkin() {
            if (file == null) {
                throw new Fail(-1, "csUnableToCheckIn!apValueRequired,primaryFile", "No file was uploaded");
            }
            Doc d = null;
            if (!p("item").isEmpty() || store.docs.containsKey(p("dDocName"))) {
                d = writable(p("item").isEmpty() ? store.doc(p("dDocName")) : (Doc) item(p("item")));
                if (!p("dID").isEmpty() && num("dID", -1) != d.latest().dID) {
                    throw new Fail(-1, "csRevIsNotLatest", "Revision " + p("dID") + " is not the latest");
                }
            } else {
                String parent = p("parent").isEmpty() ? null : target(p("parent"), "CREATE_CHILD_DOCUMENT").guid;
                String name = parent == null ? validName(file.fileName(), false) : freeName(parent, validName(file.fileName(), false), null, true);
                if (name == null) {
                    String existing = file.fileName();
                    d = writable(store.docs.values().stream().filter(x -> parent.equals(x.parent) && x.fileName.equalsIgnoreCase(existing))
                            .findFirst().orElseThrow());
                } else {
                    for (Map<String, String> f : store.fields) {
                        if (f.get("isRequired").equals("1") && !f.get("fieldName").equals("dDocTitle")
                                && p(f.get("fieldName")).isBlank() && f.get("defaultValue").isBlank()) {
                            throw new Fail(-1, "csUnableToCheckIn!apValueRequired," + f.get("fieldName"), f.get("fieldLabel") + " is required");
                        }
                    }
                    d = new Doc();
                    d.name = flag("IsAutoNumber") || p("dDocName").isEmpty() ? String.format("DOC%06d", ++store.lastDoc) : p("dDocName");
                    d.guid = parent == null ? null : Store.newGuid();
                    d.parent = parent;
                    d.fileName = name;
                    d.owner = user;
                    d.created = now;
                    store.docs.put(d.name, d);
                }
            }
            Map<String, String> meta = d.revs.isEmpty() ? new LinkedHashMap<>() : new LinkedHashMap<>(d.latest().meta);
            String status = d.revs.isEmpty() ? "RELEASED" : d.latest().status;
            Rev r = store.addRev(d, file.bytes(), file.fileName(), user, now);
            r.status = status;
            r.meta.putAll(meta);
            for (Map<String, String> f : store.fields) {
                String name = f.get("fieldName");
                if (!p(name).isBlank() && !name.equals("dDocAuthor")) {
                    r.meta.put(name, p(name));
                } else if (!r.meta.containsKey(name) && !name.equals("dDocAuthor")) {
                    r.meta.put(name, name.equals("dDocTitle") ? d.fileName : f.get("defaultValue"));
                }
            }
            for (String key : List.of("xComments", store.triggerField)) {
                if (in.containsKey(key)) {
                    r.meta.put(key, p(key));
                }
            }
            d.checkoutUser = null;
            if (d.wf != null && !d.wf.def.steps.get(d.wf.step).type.contains(":R:")) {
                d.wf.history.add(store.action(d, "CHECKIN", user, "", now));
                store.enterStep(d, Math.min(d.wf.step + 1, d.wf.def.steps.size() - 1), now);
            }
            out.put("isInTrash", 0);
            docInfo(d, r, d.guid != null ? "FileInfo" : "DOC_INFO");
        }

        void createFolder() {
            Folder parent = target(p("parent"), "CREATE_CHILD_FOLDER");
            Folder f = new Folder();
            f.guid = Store.newGuid();
            f.parent = parent.guid;
            f.name = freeName(parent.guid, validName(p("fFolderName"), true), f);
            f.description = p("fFolderDescription");
            f.owner = f.modifier = user;
            f.created = f.modified = now;
            f.libraryType = Store.libraryType(parent.guid);
            store.folders.put(f.guid, f);
            out.local.putAll(folderRow(f));
            out.rs("FolderInfo").add(folderRow(f));
        }

        void editFolder() {
            Folder f = folder(p("item"));
            if (Store.isFixed(f.guid)) {
                throw new Fail(-18, "csFldNoPermissionToOperation", f.name + " cannot be changed");
            }
            if (in.containsKey("fFolderName")) {
                f.name = freeName(f.parent, validName(p("fFolderName"), true), f);
            }
            if (in.containsKey("fFolderDescription")) {
                f.description = p("fFolderDescription");
            }
            f.modified = now;
            f.modifier = user;
            out.local.putAll(folderRow(f));
            out.rs("FolderInfo").add(folderRow(f));
        }

        /** FLD_EDIT_FILE renames fFileName of a foldered file; UPDATE_AND_GET_NEW_DOCINFO sets dOriginalName of a revision. */
        void editFile(boolean foldered) {
            Doc d;
            Rev r;
            String key = foldered ? "fFileName" : "dOriginalName";
            if (foldered) {
                d = writable((Doc) item(p("item")));
                r = d.latest();
            } else {
                Object[] dr = store.docRev(num("dID", -1));
                d = writable((Doc) dr[0]);
                r = (Rev) dr[1];
            }
            if (in.containsKey(key)) {
                String name = validName(p(key), false);
                if (!Store.ext(name).equals(Store.ext(d.fileName))) {
                    throw new Fail(-1, "csFldCanNotChangeExtensionsWhenRenaming", "The extension cannot change");
                }
                d.fileName = d.parent == null ? name : freeName(d.parent, name, d);
                r.originalName = foldered ? r.originalName : name;
            }
            if (in.containsKey("xComments")) {
                r.meta.put("xComments", p("xComments"));
            }
            d.modified = now;
            d.modifier = user;
            docInfo(d, r, foldered ? "FileInfo" : "DOC_INFO");
        }

        void delete(Object item, boolean foldered) {
            if (item instanceof Folder f) {
                if (Store.isFixed(f.guid)) {
                    throw new Fail(-18, "csFldNoPermissionToOperation", f.name + " cannot be deleted");
                }
                store.docs.values().removeIf(d -> d.parent != null && store.within(d.parent, f.guid));
                List<String> gone = store.folders.keySet().stream().filter(g -> store.within(g, f.guid)).toList();
                gone.forEach(store.folders::remove);
            } else {
                Doc d = writable((Doc) item);
                if (foldered && d.wf != null) {
                    throw new Fail(-1, "csFldCanNotDeleteDocumentInWorkflow", d.name + " is in a workflow");
                }
                store.docs.remove(d.name);
            }
        }

        void deleteRevision() {
            Object[] dr = store.docRev(num("dID", -1));
            Doc d = writable((Doc) dr[0]);
            d.revs.remove(dr[1]);
            if (d.revs.isEmpty()) {
                store.docs.remove(d.name);
            }
        }

        void checkout(boolean lock) {
            Doc d = store.doc(p("dDocName"));
            if (!p("dID").isEmpty() && num("dID", -1) != d.latest().dID) {
                throw new Fail(-1, "csRevIsNotLatest", "Revision " + p("dID") + " is not the latest");
            }
            if (lock && d.checkoutUser != null) {
                throw new Fail(-1, "csCheckOutStateOkAuthorCheckIn", d.name + " is already checked out by " + d.checkoutUser);
            }
            if (!lock && d.checkoutUser == null) {
                throw new Fail(-1, "csCheckinItemNotCheckedOut", d.name + " is not checked out");
            }
            writable(d).checkoutUser = lock ? user : null;
        }

        void moveOrCopy(boolean move) {
            for (String id : list("items")) {
                Object item = item(id);
                Folder dest = target(p("destination"), item instanceof Folder ? "CREATE_CHILD_FOLDER" : "CREATE_CHILD_DOCUMENT");
                if (item instanceof Folder f) {
                    if (Store.isFixed(f.guid) || (move && f.libraryType > 0)) {
                        throw new Fail(-18, "csFldNoPermissionToOperation", f.name + " cannot be moved or copied");
                    }
                    if (store.within(dest.guid, f.guid)) {
                        throw move ? new Fail(-1, "csFldCantMoveItemIntoItself", "A folder cannot go into itself")
                                : new Fail(-1, "csFldCantCopyItemIntoItself", "A folder cannot go into itself");
                    }
                    String name = freeName(dest.guid, f.name, move ? f : null);
                    if (move) {
                        f.parent = dest.guid;
                        f.name = name;
                        f.libraryType = Store.libraryType(dest.guid);
                        out.rs("ItemsMoved").add(row("fFolderGUID", f.guid));
                    } else {
                        copyFolder(f, dest.guid, name);
                    }
                } else {
                    Doc d = (Doc) item;
                    if (d.guid == null || (move && d.checkoutUser != null && !d.checkoutUser.equals(user))) {
                        throw new Fail(-18, "csFldNoPermissionToOperation", d.name + " cannot be moved or copied");
                    }
                    String name = freeName(dest.guid, d.fileName, move ? d : null);
                    if (move) {
                        d.parent = dest.guid;
                        d.fileName = name;
                        out.rs("ItemsMoved").add(row("fFileGUID", d.guid, "dDocName", d.name));
                    } else {
                        copyDoc(d, dest.guid, name);
                    }
                }
            }
        }

        void copyFolder(Folder f, String parent, String name) {
            Folder c = new Folder();
            c.guid = Store.newGuid();
            c.parent = parent;
            c.name = name;
            c.description = f.description;
            c.owner = c.modifier = user;
            c.created = c.modified = now;
            c.libraryType = Store.libraryType(parent);
            List<Folder> subs = store.folders.values().stream().filter(x -> f.guid.equals(x.parent)).toList();
            List<Doc> files = store.docs.values().stream().filter(x -> f.guid.equals(x.parent)).toList();
            store.folders.put(c.guid, c);
            subs.forEach(s -> copyFolder(s, c.guid, s.name));
            files.forEach(d -> copyDoc(d, c.guid, d.fileName));
        }

        void copyDoc(Doc d, String parent, String name) {
            Doc c = new Doc();
            c.name = String.format("DOC%06d", ++store.lastDoc);
            c.guid = Store.newGuid();
            c.parent = parent;
            c.fileName = name;
            c.owner = user;
            c.created = now;
            Rev old = d.latest();
            store.addRev(c, old.bytes, old.originalName, user, now).meta.putAll(old.meta);
            store.docs.put(c.name, c);
        }

        // ---- workflow ---------------------------------------------------------------------------

        String stepId(Store.WfDef w, int i) {
            return w.id + "0" + (i + 1);
        }

        Map<String, String> workflowRow(Store.WfDef w) {
            return row("dWfID", w.id, "dWfName", w.name, "dWfDescription", w.description, "dWfStatus", "INPROGRESS", "dWfType", "Basic");
        }

        Map<String, String> stepRow(Doc d, Store.WfDef w, int i) {
            Step s = w.steps.get(i);
            return row("dWfName", w.name, "dWfStepID", stepId(w, i), "dWfStepName", s.name, "dWfStepDescription", "",
                    "dWfStepType", s.type, "dWfStepIsAll", s.all ? "1" : "0", "dWfStepWeight", "",
                    "dUsers", d == null ? s.users : store.stepUsers(d, s));
        }

        void workflowInfo(Doc d) {
            out.rs("WorkflowInfo").add(workflowRow(d.wf.def));
            out.rs("WorkflowStep").add(stepRow(d, d.wf.def, d.wf.step));
            for (int i = 0; i < d.wf.def.steps.size(); i++) {
                out.rs("WorkflowSteps").add(stepRow(d, d.wf.def, i));
            }
            out.rs("WorkflowState");
            d.wf.approvedBy.forEach(u -> out.rs("WorkflowState").add(row("dUser", u, "dWfStepName", d.wf.def.steps.get(d.wf.step).name)));
            out.rs("WorkflowActionHistory").addAll(d.wf.history);
            out.rs("DOC_INFO").add(fileRow(d, d.latest()));
        }

        /** Approve moves on once one reviewer (or all, for an all-reviewers step) approved; reject goes back to the last contribution step. */
        void review(boolean approve) {
            Object[] dr = store.docRev(num("dID", -1));
            Doc d = (Doc) dr[0];
            if (d.wf == null || dr[1] != d.latest()) {
                throw new Fail(-1, "csWfDocNotInWorkflow", d.name + " is not in a workflow");
            }
            Step s = d.wf.def.steps.get(d.wf.step);
            List<String> reviewers = List.of(store.stepUsers(d, s).split(" "));
            if (!s.type.contains(":R:") || !reviewers.contains(user)) {
                throw new Fail(-1, "csWfNotReviewerForStep", user + " is not a reviewer for step " + s.name);
            }
            d.wf.history.add(store.action(d, approve ? "APPROVE" : "REJECT", user, approve ? "" : p("wfRejectMessage"), now));
            if (approve) {
                d.wf.approvedBy.add(user);
                d.wf.queue.remove(user);
                if (d.wf.approvedBy.size() >= (s.all ? reviewers.size() : 1)) {
                    if (d.wf.step + 1 < d.wf.def.steps.size()) {
                        store.enterStep(d, d.wf.step + 1, now);
                    } else {
                        d.wf = null;
                        d.latest().status = "RELEASED";
                    }
                }
            } else {
                int back = d.wf.step;
                while (back > 0 && d.wf.def.steps.get(back).type.contains(":R:")) {
                    back--;
                }
                store.enterStep(d, back, now);
            }
        }
    }
}
