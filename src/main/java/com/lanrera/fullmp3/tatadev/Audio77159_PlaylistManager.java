package com.lanrera.fullmp3.tatadev;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Gerenciador da playlist, responsável por carregar, salvar e expandir a playlist.
 */
public class Audio77159_PlaylistManager extends IntentService {


    /**
     * Status da playlist.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Objeto responsável por carregar e salvar a playlist.
     */
    private volatile PlaylistStore storage;

    /**
     * Objeto responsável por expandir a playlist.
     */
    private volatile PlaylistExpander expander;

    /**
     * Indicador de cancelamento definitivo pelo usuário.
     */
    private volatile boolean cancelled;

    /**
     * Playlist atual.
     */
    private static Playlist currentPlaylist;


    /**
     * The name is given to the worker thread, which handles one intent at a time.
     */
    public Audio77159_PlaylistManager() {
        super("Audio77159_PlaylistManager"); // rótulo para debug
    }

    /**
     * @return Playlist atual.
     */
    static Playlist getCurrentPlaylist() {
        // This is static, so it outlives each service instance. It stays null until a LOAD or
        // EXPAND succeeds or setCurrentPlaylist is called.
        return currentPlaylist;
    }

    /**
     * Lê o arquivo contendo uma playlist e retorna um objeto Playlist.
     *
     * @param filename arquivo contendo a playlist serializada;
     *                 se o arquivo não existe retorna null sem gerar erro
     * @param mssMaxAge tempo (em milissegundos) depois do qual o arquivo é considerado inválido/expirado
     *                  (usar valor menor ou igual a zero para desconsiderar a idade da playlist)
     * @return playlist carregada, se houver problema retorna null
     */
    private Playlist loadPlaylist(String filename, long mssMaxAge) {
        Playlist data = null;

        storage = new PlaylistStore();
        if (storage != null) {
            try {
                // The time is taken before the read, so the age is measured from when reading
                // began.
                long ts = System.currentTimeMillis();
                storage.read(this, filename);
                // If the read was cancelled, no status is set here, so it stays LOADING and null
                // is returned. A read that failed without throwing sets ERROR_LOADING.
                if (!storage.isCancelled() && !storage.hasFailed()) { // leitura e deserialização bem sucedidas?
                    // With the default maximum of one day (86,400,000 ms), a playlist stored 25
                    // hours earlier is 90,000,000 ms old and becomes STALE.
                    long mssAge = ts - storage.timestamp;
                    // A negative age means the stored timestamp is later than now, and it is
                    // treated as expired too. A maximum of zero or less skips the age test
                    // entirely.
                    if (mssMaxAge <= 0 || (mssAge >= 0 && mssAge <= mssMaxAge)) {  // idade da playlist condiz?
                        data = storage.getPlaylist(this); // converte os dados lidos em um objeto Playlist
                        setStatus(PlaylistStatus.FRESH);
                    } else { // playlist expirada
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (storage.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) { // não encontrado não é tratado como erro
                // A missing file yields NOT_FOUND and a null playlist, which lets the caller tell
                // it apart from a read error.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return data;
    }

    /**
     * Lê o status atual da playlist.
     *
     * @param context contexto atual
     * @return status da playlist
     */
    static PlaylistStatus readStatus(ContextWrapper context) {

        // status default é desconhecido
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // This preferences file is separate from the one used by Audio77158_PlaylistManager, so
        // each manager keeps its own status.
        SharedPreferences stats = context.getSharedPreferences( // salvas para uso em outros componentes do app
                "com.lanrera.fullmp3.tatadev.Audio77159.PlaylistManager",
                MODE_PRIVATE);
        // Without a stored value the result is UNKNOWN. Once written, a status persists until the
        // next setStatus, even across service restarts.
        if (stats != null && stats.contains("STATUS")) {
            status = PlaylistStatus.valueOf(stats.getString("STATUS",
                                                            PlaylistStatus.UNKNOWN.name()));

        }

        return status;
    }

    /**
     * Seta a playlist atual.
     *
     * @param playlist playlist a ser definida como atual
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Salva a playlist atual no arquivo indicado.
     *
     * @param playlist playlist a ser salva
     * @param filename arquivo para salvar a playlist atual;
     *                 problemas durante o salvamento são informados
     *                 mas não interrompem a execução normal do app
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null or empty filename, or no playlist, is reported as ERROR_SAVING without touching
        // storage.
        if (playlist == null || filename == null || "".equals(filename))  {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);

        } else {
            setStatus(PlaylistStatus.SAVING);
            // This replaces the store left by a load, so a later CANCEL or onDestroy acts on this
            // write.
            storage = new PlaylistStore(playlist);
            if (storage != null) {
                try {
                    storage.write(this, filename); // serializa o objeto Playlist e salva no arquivo
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction("com.lanrera.fullmp3.tatadev.Audio77159.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(
                            "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
                            filename);
                    sendBroadcast(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Seta o status atual da playlist.
     *
     * @param status novo status da playlist
     */
    private void setStatus(PlaylistStatus status) {
        // na shared preferences para uso em outros componentes do app
        this.status = status;
        SharedPreferences stats = getSharedPreferences(
                "com.lanrera.fullmp3.tatadev.Audio77159.PlaylistManager",
                MODE_PRIVATE);
        if (stats != null) {
            SharedPreferences.Editor editor = stats.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously, so readStatus sees the new value as soon as this
                // returns. It is only called from the worker thread.
                editor.commit();
            }
        }
    }


    /**
     * Notifica o disparador/UI da ocorrência de um erro.
     *
     * @param filename  arquivo fonte causador do erro
     * @param playlistId identificador da playlist
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.lanrera.fullmp3.tatadev.Audio77159.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The STATUS extra is the status at the time of this call, so setStatus must run before
        // broadcastError for the extra to name the error.
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS",
                        status.name());
        if (filename != null) {
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
                            filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID",
                            playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * @param context contexto atual
     * @return true se o gerenciador está expandindo uma playlist, false caso contrário
     */
    static boolean isExpanding(ContextWrapper context) {
        // These checks read the persisted status rather than the field, so they work from any
        // component.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * @param context contexto atual
     * @return true se o gerenciador está carregando ou expandindo uma playlist, false caso contrário
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * @param context contexto atual
     * @return true se o gerenciador está salvando ou expandindo uma playlist, false caso contrário
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    /*
     *  ___П_____П_____П_____П_____П_____П_____П_____П_____П_____П_____П____
     * (_____(_____(_____(_____(_____(_____(_____(_____(_____(_____(_______)
     *  | Métodos sobrescritos para atender ao ciclo de vida do serviço.   |
     *  ¯¯¯(_)¯¯¯(_)¯¯¯(_)¯¯¯(_)¯¯¯(_)¯¯¯(_)¯¯¯(_)¯¯¯(_)¯¯¯(_)¯¯¯(_)¯¯¯(_)¯¯¯¯
     */

    /**
     * Método chamado ao criar o service.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Método chamado ao destruir o service.
     */
    @Override
    public void onDestroy() {
        // A store is not cancelled while the status is SAVING, so a write in progress is not
        // interrupted by the service ending.
        if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
            storage.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Processa a solicitação de execução.
     *
     * @param intent intenção contendo os parâmetros para o processamento
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            // Actions use this class's own prefix, while the extra keys share the common
            // PlaylistManager prefix.
            if ("com.lanrera.fullmp3.tatadev.Audio77159.PlaylistManager.action.LOAD".equals(action)) {

                // LOADING is published before the filename is checked, so an invalid request
                // passes through LOADING on its way to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent
                        .getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                // Without this extra, playlists older than one day are rejected. Zero or a
                // negative value accepts any age.
                final long mssMaxAge = intent
                        .getLongExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                      DateUtils.DAY_IN_MILLIS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final boolean noproblem;
                    // carrega a playlist
                    final Playlist playlist = loadPlaylist(filename, mssMaxAge);
                    // A CANCEL can arrive on the main thread while loadPlaylist runs, so the flags
                    // are checked after it returns. A cancelled load broadcasts ERROR with
                    // CANCELLED_LOADING and never NOT_LOADED.
                    if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                        noproblem = false;
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        noproblem = true;
                    }
                    if (noproblem) {
                        // playlist carregada?
                        if (playlist != null) {
                            if (playlist != null) {
                                // sim, define-a como atual e avisa
                                Intent loaded = new Intent();
                                String action_playlist_loaded = "com.lanrera.fullmp3.tatadev.Audio77159.PlaylistManager.broadcast.PLAYLIST_LOADED";
                                loaded.setAction(action_playlist_loaded);
                                loaded.addCategory(Intent.CATEGORY_DEFAULT);
                                // The playlist is made current before the broadcast goes out, so
                                // receivers that call getCurrentPlaylist see the new one.
                                Audio77159_PlaylistManager.setCurrentPlaylist(playlist);
                                loaded.putExtra(
                                        "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
                                        filename);
                                sendBroadcast(loaded);
                            }
                        } else {
                            // não foi possível obter a playlist; notifica com o status atual
                            Intent notloaded = new Intent();
                            notloaded.setAction("com.lanrera.fullmp3.tatadev.Audio77159.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            notloaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The STATUS extra carries whatever loadPlaylist left: STALE,
                            // NOT_FOUND or ERROR_LOADING.
                            notloaded.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS",
                                               status.name());
                            notloaded.putExtra(
                                    "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
                                    filename);
                            sendBroadcast(notloaded);
                        }
                    }
                }

            } else if ("com.lanrera.fullmp3.tatadev.Audio77159.PlaylistManager.action.EXPAND".equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                    final String last_id;
                    // expande a playlist atual
                    Playlist playlist = null;
                    // Expanding builds on the current playlist; with none set, the request ends as
                    // ERROR_EXPANDING with no id.
                    final Playlist oldplaylist = Audio77159_PlaylistManager.getCurrentPlaylist();
                    if(oldplaylist != null) {
                        last_id=oldplaylist.getId();
                        // Each resource id defaults to 0 when absent, and Resources.getStringArray
                        // throws NotFoundException for an id that does not exist, so all four ids
                        // must be sent.
                        final int playlistFilesResId = intent
                                .getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID",
                                             0);
                        final int playlistTitlesResId = intent
                                .getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID",
                                             0);
                        final int playlistDescriptionsResId = intent
                                .getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                                             0);
                        final int playlistTrackTypesResId = intent
                                .getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                                             0);
                        final String filename = intent
                                .getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                        // A missing filename still passes this test, since only the empty string
                        // is excluded. savePlaylist then reports ERROR_SAVING for the null name.
                        boolean save = !"".equals(filename) && intent
                                .getBooleanExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                                 false);

                        // A CANCEL that arrived before this point stops the expansion before any
                        // resources are read.
                        final boolean cancelledEarly = cancelled;
                        if (cancelledEarly) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, oldplaylist.getId());
                        } else if (oldplaylist != null) {
                            Resources res = getResources();
                            if (res != null) {
                                expander = new PlaylistExpander(oldplaylist.getId(),
                                                                oldplaylist.getTitle());
                                if (expander != null) {
                                    String[] files = res.getStringArray(playlistFilesResId);
                                    String[] titles = res.getStringArray(playlistTitlesResId);
                                    String[] descriptions = res.getStringArray(playlistDescriptionsResId);
                                    String[] trackTypes = res.getStringArray(playlistTrackTypesResId);
                                    playlist = expander
                                            .withDescription(oldplaylist.getDescription())
                                            .with(oldplaylist.getAuthor())
                                            .with(oldplaylist.getCategory())
                                            .with(oldplaylist.getLanguage())
                                            .withTracks(files,
                                               titles,
                                               descriptions,
                                               trackTypes)
                                            .build();
                                }
                            }
                        }
                        // This is checked again after build, because a CANCEL can call
                        // expander.cancel while the build is running.
                        if (!cancelledEarly && expander != null && expander.isCancelled()) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, last_id);
                        } else if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            if (playlist != null) {
                                // define a playlist expandida como atual e avisa
                                Intent expanded = new Intent();
                                expanded.setAction("com.lanrera.fullmp3.tatadev.Audio77159.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                expanded.addCategory(Intent.CATEGORY_DEFAULT);
                                // It is made current before the broadcast, so receivers reading
                                // getCurrentPlaylist see the expanded list.
                                Audio77159_PlaylistManager.setCurrentPlaylist(playlist);
                                expanded.putExtra(
                                        "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID",
                                        playlist.getId());
                                sendBroadcast(expanded);
                            }
                            // Saving comes after EXPANDED is broadcast, so a failed save is
                            // reported by a separate ERROR and does not undo the expansion.
                            if (save) {
                                // salva a nova playlist
                                savePlaylist(playlist, filename);
                            }
                        } else if (!cancelledEarly) {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, last_id);
                        }
                    }else{
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null,null);
                    }

            } else if ("com.lanrera.fullmp3.tatadev.Audio77159.PlaylistManager.action.SAVE".equals(action)) {

                // SAVE publishes SAVING itself, so onDestroy leaves the store alone even before
                // savePlaylist replaces it.
                setStatus(PlaylistStatus.SAVING);

                // salva a playlist
                final String filename = intent
                        .getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                savePlaylist(Audio77159_PlaylistManager.getCurrentPlaylist(),
                             filename);

            } else if ("com.lanrera.fullmp3.tatadev.Audio77159.PlaylistManager.action.CANCEL".equals(action)) {
                // nada a fazer aqui; o cancelamento é tratado em onStartCommand
            }
        }
    }

    /**
     * Processa solicitações de execução.
     *
     * @param intent intenção contendo os parâmetros para o processamento
     * @param flags informação adicional
     * @param startId identificador único da solicitação
     * @return status de sucesso do serviço
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread while onHandleIntent may still be busy on the
            // worker thread. That is why CANCEL sets the volatile flags here instead of waiting in
            // the queue.
            if ("com.lanrera.fullmp3.tatadev.Audio77159.PlaylistManager.action.CANCEL".equals(action)) {
                // necessário parar a tarefa
                cancelled = true;
                if (storage != null) {
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // encerra o gerenciador de playlist
                stopSelf();
            }
        }
        // The CANCEL intent is still passed on like any other, and onHandleIntent does nothing for
        // it. Requests still queued are dropped once stopSelf destroys the service.
        return super.onStartCommand(intent, flags, startId);
    }

}
