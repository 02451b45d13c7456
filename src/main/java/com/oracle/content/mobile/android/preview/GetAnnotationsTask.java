/*
 * Fetches the annotations of one file revision through the sync client and wraps them for quick
 * lookup. performOperation asks the client's annotations service only when the client reports a
 * cloud server; otherwise it returns null. The result struct builds two indexes once, when it is
 * constructed: a page-indexed SparseArray and an id map. Later lookups by page or id therefore
 * never scan the list.
 */
package com.oracle.content.mobile.android.preview;

import android.util.SparseArray;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.api.SyncAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.Annotation;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.SyncException;

public final class GetAnnotationsTask extends SyncAsyncTask<GetAnnotationsTask.AnnotationsRetrieved>
{
    private final ResourceId fileResourceId;
    private final String     revisionId;

    /**
     * Creates an instance of this class from the specified information.<br>
     * 
     * @param fileResourceId
     * @param revisionId
     */
    public GetAnnotationsTask(ResourceId fileResourceId, String revisionId)
    {
        // The base task receives the get_annotations_error string resource id.
        super(R.string.get_annotations_error);
        this.fileResourceId = fileResourceId;
        this.revisionId = revisionId;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.oracle.content.mobile.api.SyncAsyncTask#performOperation()
     */
    @Override
    protected AnnotationsRetrieved performOperation() throws SyncException
    {
        SyncClient client = getClient();

        // Annotations are only fetched from cloud servers; otherwise nothing is returned.
        if (client.isCloud())
        {
            List<Annotation> annotations = client.getAnnotationsService().getAnnotations(fileResourceId.id, revisionId);
            return new AnnotationsRetrieved(fileResourceId, revisionId, annotations);
        }

        // Callers must expect a null result whenever the server is not a cloud server.
        return null;
    }
    
    /**
     * Simple struct that allows for optimally retrieving list or individual annotations.<br>
     */
    public static final class AnnotationsRetrieved
    {
        public final ResourceId fileResourceId;
        public final String revisionId;
        public final List<Annotation> annotations;
        /**
         * Keys are zero-based page indexes, derived from each annotation's page number.
         */
        private final SparseArray<List<Annotation>> annotationsByPage;
        private final Map<String, Annotation> annotationById;
        
        /**
         * Creates an instance of this class from the specified information.<br>
         * @param fileResourceId
         * @param revisionId
         * @param annotations
         */
        private AnnotationsRetrieved(ResourceId fileResourceId, String revisionId, List<Annotation> annotations)
        {
            super();
            this.fileResourceId = fileResourceId;
            this.revisionId = revisionId;
            this.annotations = annotations;
            this.annotationsByPage = new SparseArray<List<Annotation>>();
            // The map is sized to the list, and an empty list yields empty indexes.
            this.annotationById = new HashMap<String, Annotation>(annotations.size());
            for(Annotation a : annotations)
            {
                // With duplicate ids the later annotation wins in this map, while both still
                // appear in their page lists.
                annotationById.put(a.getId(), a);
                // Page numbers are treated as one-based: an annotation on page 1 is stored at
                // index 0, so getAnnotations(0) returns it.
                int pageNdx = a.getPageNumber() - 1;
                List<Annotation> pageAnnotations = annotationsByPage.get(pageNdx);
                if(pageAnnotations == null)
                {
                    pageAnnotations = new ArrayList<Annotation>();
                    annotationsByPage.put(pageNdx, pageAnnotations);
                }
                pageAnnotations.add(a);
            }
        }
        
        /**
         * Returns null rather than an empty list for a page with no annotations.
         */
        public List<Annotation> getAnnotations(int pageNdx)
        {
            return (annotationsByPage != null) ? annotationsByPage.get(pageNdx) : null;
        }
        
        public Annotation getAnnotation(String id)
        {
            // Returns null when no annotation has the given id.
            return annotationById.get(id);
        }
    }
}
