-- Tables (one per JPA entity; names and columns as Hibernate maps them)
create table provincie (id serial primary key, naam text);
create table regio (id serial primary key, naam text, provincieid integer references provincie);
create table gemeente (id serial primary key, naam text, provincieid integer references provincie);
create table accesslevel (id serial primary key, naam text);
create table factgroup (id serial primary key, naam text);
create table factsubgroup (id serial primary key, naam text, factgroupid integer references factgroup);
create table factsoort (id serial primary key, naam text, ingebruik boolean not null default true,
    factsubgroupid integer references factsubgroup);
create table periode (id serial primary key, jaar text);
create table extraveldsoort (id serial primary key, naam text);
create table voortgangsoort (id serial primary key, naam text);
create table voortgangstatus (id serial primary key, naam text);
create table woonmilieu (id serial primary key, naam text);
create table gebruikgegevens (id serial primary key, naam text);
create table ontwikkelaartype (id serial primary key, type text);
create table plantype (id serial primary key, type text);
create table statusplanologisch (id serial primary key, type text);
create table statusproject (id serial primary key, type text);
create table configurablevariable (id serial primary key, name text, type varchar(255));
create table provincievariable (id serial primary key, provincieid integer references provincie,
    variableid integer references configurablevariable, value text);
create table provincieservice (id serial primary key, provincieid integer references provincie);
create table gebruiker (id serial primary key, username text unique, fullname text, email text, phone text,
    passwordhash text, gemeenteid integer references gemeente, regioid integer references regio,
    provincieid integer references provincie, rijk boolean not null default false,
    beheerder boolean not null default false);
create table bouwplan (id serial primary key, naam text, gebruikerid integer references gebruiker,
    gemeenteid integer references gemeente, plaatsnaam text, referentienummer text, bestemmingsplannaam text,
    imronummer text, masterplan text, ontwikkelaartypeid integer references ontwikkelaartype,
    ontwikkelaar_namelijk text, plantypeid integer references plantype,
    statusplanologischid integer references statusplanologisch, statusprojectid integer references statusproject,
    knelpunten text, jaar_eerste_oplevering integer, jaar_laatste_oplevering integer, restcapaciteit integer,
    resterendesloop integer, gebruikgegevensid integer references gebruikgegevens,
    datumlaatstewijziging timestamp, aanmaakdatum timestamp, gebruikeractiontijd timestamp,
    prognose_start date, prognose_oplevering date, planidentificatie text, status_namelijk text,
    woonmilieu_namelijk text, woonmilieu_rosetta text, woonmilieuid integer references woonmilieu,
    the_geom geometry(Polygon, 28992));
create index bouwplan_the_geom_idx on bouwplan using gist (the_geom);
create table bouwplanopmerking (id serial primary key, gebruikerid integer references gebruiker,
    bouwplanid integer references bouwplan, opmerking text, accesslevelid integer references accesslevel);
create table bouwplanvariable (id serial primary key, bouwplan integer references bouwplan, year integer,
    gepland integer, gerealiseerd boolean, sloop integer,
    eengezinshuur1 integer, eengezinshuur2 integer, eengezinshuur3 integer, eengezinshuur4 integer,
    eengezinshuuronb integer, eengezinskoop1 integer, eengezinskoop2 integer, eengezinskoop3 integer,
    eengezinskoop4 integer, eengezinskooponb integer, eengezinsgerealiseerd boolean,
    meergezinshuur1 integer, meergezinshuur2 integer, meergezinshuur3 integer, meergezinshuur4 integer,
    meergezinshuuronb integer, meergezinskoop1 integer, meergezinskoop2 integer, meergezinskoop3 integer,
    meergezinskoop4 integer, meergezinskooponb integer, meergezinsgerealiseerd boolean,
    onbekendhuur1 integer, onbekendhuur2 integer, onbekendhuur3 integer, onbekendhuur4 integer,
    onbekendhuuronb integer, onbekendkoop1 integer, onbekendkoop2 integer, onbekendkoop3 integer,
    onbekendkoop4 integer, onbekendkooponb integer, onbekendgerealiseerd boolean);
create table bouwplanvoortgang (id serial primary key, bouwplanid integer references bouwplan,
    voortgangsoortid integer references voortgangsoort, voortgangstatusid integer references voortgangstatus,
    toelichting text);
create table extraveld (id serial primary key, bouwplanid integer references bouwplan,
    extraveldsoortid integer references extraveldsoort, aantalgepland integer, aantalgerealiseerd integer,
    periodeid integer references periode);
create table factmetperiode (id serial primary key, bouwplanid integer references bouwplan,
    factsoortid integer references factsoort, periodeid integer references periode,
    planningaantal integer not null default 0, realisatieaantal integer not null default 0);
create table invloedsgebiedhov (id serial primary key, thegeom geometry(MultiPolygon, 28992), naam text, legenda text);

-- Lookup rows
insert into statusproject (id, type) values (1, 'Onbekend'), (2, 'Afgerond'), (3, 'Nazorg'),
    (4, 'Realisatie tot eerste woning'), (5, 'Voorbereiding'), (6, 'Ontwerp'), (7, 'Definitie'), (8, 'Initiatief'),
    (9, 'Start'), (10, 'Vervallen'), (11, 'Verwijderd'), (12, 'Realisatie tot laatste woning'), (13, 'Bouwvoorbereiding');
insert into statusplanologisch (id, type) values (1, 'Onbekend'), (2, 'Onherroepelijk'),
    (3, 'Onherroepelijk nog uit te werken'), (4, 'Vastgesteld'), (5, 'In voorbereiding'), (6, 'Visie'), (7, 'Optie');
insert into plantype (id, type) values (1, 'Uitleg'), (2, 'Herstructurering'), (3, 'Transformatie'),
    (6, 'Verdichting'), (99, 'Onbekend');
insert into ontwikkelaartype (id, type) values (1, 'Onbekend'), (2, 'Gemeente'), (3, 'Woningbouwcorporatie'),
    (4, 'Projectontwikkelaar'), (5, 'Particulier'), (6, 'Meerdere'), (7, 'Anders');
insert into gebruikgegevens (id, naam) values (1, 'Openbaar'), (2, 'Afgeschermd'), (3, 'Onbekend');
insert into woonmilieu (id, naam) values (1, 'Onbekend'), (2, 'Centrum-stedelijk'), (3, 'Buiten centrum'),
    (4, 'Groen-stedelijk'), (5, 'Dorps'), (6, 'Landelijk'), (7, 'Anders');
insert into voortgangsoort (id, naam) values (1, 'Knelpunten');
insert into voortgangstatus (id, naam) values (1, 'Geen knelpunten'), (2, 'Knelpunten voorzien'),
    (3, 'Knelpunten'), (5, 'Onbekend');
insert into accesslevel (id, naam) values (1, 'Prive'), (2, 'Openbaar');
insert into factgroup (id, naam) values (3, 'Huur'), (4, 'Koop'), (5, 'Eigendom onbekend');
insert into factsubgroup (naam, factgroupid)
    select s.naam, g.id from factgroup g cross join (values (1, 'Eengezin'), (2, 'Meergezin'), (3, 'Onbekend')) s (nr, naam)
    order by g.id, s.nr;
insert into factsoort (naam, factsubgroupid)
    select p.naam, s.id from factsubgroup s cross join (values (1, 'Markt 1'), (2, 'Markt 2'), (3, 'Onbekend'),
        (4, 'Sociaal 1'), (5, 'Sociaal 2'), (6, 'Sociaal 3'), (7, 'Sociaal 4')) p (nr, naam)
    order by s.id, p.nr;
insert into factsoort (naam) values ('Sloop');
insert into periode (id, jaar) select j - 2009, j::text from generate_series(2010, 2030) j;

-- Seed rows
insert into provincie (id, naam) values (1, 'Zuid-Holland'), (2, 'Utrecht');
insert into regio (id, naam, provincieid) values (1, 'Haaglanden', 1);
insert into gemeente (id, naam, provincieid) values (1, 'Delft', 1), (2, 'Den Haag', 1), (3, 'Rijswijk', 1), (4, 'Utrecht', 2);
insert into configurablevariable (id, name, type) values (1, 'mailadress', 'GENERAL'), (2, 'aboutlink', 'GENERAL'),
    (3, 'helplink', 'GENERAL');
insert into provincievariable (id, provincieid, variableid, value) values (1, 1, 1, 'info@example.org'),
    (2, 1, 2, 'http://localhost:8080/rwbp/about.html'), (3, 1, 3, 'http://localhost:8080/rwbp/help.html');
insert into gebruiker (id, username, fullname, email, beheerder, passwordhash)
    values (1, 'beheerder', 'Beheerder', 'beheerder@localhost', true, md5('welkom01'));

insert into bouwplan (id, naam, gebruikerid, gemeenteid, plaatsnaam, plantypeid, statusplanologischid,
    statusprojectid, ontwikkelaartypeid, gebruikgegevensid, woonmilieuid, jaar_eerste_oplevering,
    jaar_laatste_oplevering, restcapaciteit, resterendesloop, prognose_start, prognose_oplevering, aanmaakdatum, the_geom)
    values (1, 'Plan Noord', 1, 1, 'Delft', 1, 2, 5, 2, 1, 2, 2012, 2021, 65, 10, '2011-09-01', '2012-06-01',
        '2011-01-15', st_makeenvelope(84000, 446000, 84500, 446500, 28992)),
    (2, 'Plan Zuid', 1, 2, 'Den Haag', 2, 4, 6, 3, 1, 3, 2016, 2030, 60, 5, '2015-03-01', '2017-10-01',
        '2014-05-20', st_makeenvelope(85000, 444000, 85400, 444400, 28992)),
    (3, 'Plan Oost', 1, 1, 'Delft', 6, 5, 8, 4, 2, 4, 2022, 2027, 43, 6, '2021-01-01', '2022-09-01',
        '2020-02-03', st_makeenvelope(85500, 446000, 86000, 446600, 28992));
-- factsoort ids follow the lookup inserts: 4 huur eengezin Sociaal 1, 12 huur meergezin Sociaal 2,
-- 22 koop eengezin Markt 1, 30 koop meergezin Markt 2, 59 eigendom onbekend type onbekend, 64 Sloop; periode id = jaar - 2009
insert into factmetperiode (id, bouwplanid, factsoortid, periodeid, planningaantal) values
    (1, 1, 4, 3, 20), (2, 1, 22, 7, 30), (3, 1, 12, 12, 15), (4, 1, 64, 3, 10),
    (5, 2, 30, 8, 40), (6, 2, 59, 17, 12), (7, 2, 4, 21, 8), (8, 2, 64, 7, 5),
    (9, 3, 22, 13, 25), (10, 3, 12, 18, 18), (11, 3, 64, 13, 6);
insert into bouwplanvariable (id, bouwplan, year, gepland, sloop) values (1, 1, 2016, 30, 0);
insert into bouwplanvoortgang (id, bouwplanid, voortgangsoortid, voortgangstatusid, toelichting)
    values (1, 1, 1, 2, 'Grondverwerving loopt');
insert into bouwplanopmerking (id, gebruikerid, bouwplanid, opmerking, accesslevelid)
    values (1, 1, 1, 'Openbare opmerking bij Plan Noord', 2), (2, 1, 1, 'Prive notitie bij Plan Noord', 1);
insert into invloedsgebiedhov (id, thegeom, naam, legenda)
    values (1, st_multi(st_makeenvelope(83800, 445800, 84300, 446300, 28992)), 'Station Delft', 'Invloedsgebied 800 m');

-- Export views: the exporter filters on "id" (first column; last in rapportage_*), counts bigint.
-- Period bucket k: 0 tot 2015, 1 2015-2019, 2 2020-2024, 3 2025-2029, 4 2030 en verder.
create view bouwplan_fact_view as
select f.bouwplanid id, least(greatest((p.jaar::int - 2010) / 5, 0), 4) k, sg.factgroupid g, sg.naam sg,
    case when s.naam = 'Sloop' then 0 else f.planningaantal end n, case when s.naam = 'Sloop' then f.planningaantal else 0 end sl
from factmetperiode f join factsoort s on s.id = f.factsoortid left join factsubgroup sg on sg.id = s.factsubgroupid
    left join periode p on p.id = f.periodeid;
create view bouwplan_planning_view as
select b.id, coalesce(sum(n), 0) nieuwbouw, coalesce(sum(sl), 0) sloop,
    coalesce(sum(n) filter (where g = 3), 0) huur, coalesce(sum(n) filter (where g = 4), 0) koop,
    coalesce(sum(n) filter (where g = 5), 0) eigendom_onbekend,
    coalesce(sum(n) filter (where sg = 'Eengezin'), 0) eengezins,
    coalesce(sum(n) filter (where sg = 'Meergezin'), 0) meergezins,
    coalesce(sum(n) filter (where sg = 'Onbekend'), 0) type_onbekend,
    coalesce(sum(n) filter (where k = 0), 0) tot_2015, coalesce(sum(n) filter (where k = 1), 0) p2015_2019,
    coalesce(sum(n) filter (where k = 2), 0) p2020_2024, coalesce(sum(n) filter (where k = 3), 0) p2025_2029,
    coalesce(sum(n) filter (where k = 4), 0) p2030_verder,
    (select s.naam from bouwplanvoortgang v join voortgangstatus s on s.id = v.voortgangstatusid
        where v.bouwplanid = b.id order by v.id limit 1) voortgang
from bouwplan b left join bouwplan_fact_view f using (id) group by b.id;
create view volledig_totaal_uitgebreid_view as
select b.id, b.naam, g.naam gemeente, u.username gebruiker, b.plaatsnaam, b.referentienummer, b.bestemmingsplannaam,
    b.imronummer, b.masterplan, o.type ontwikkelaartype, b.ontwikkelaar_namelijk, t.type plantype,
    sp.type statusplanologisch, sq.type statusproject, b.knelpunten, b.jaar_eerste_oplevering, b.jaar_laatste_oplevering,
    b.restcapaciteit, b.resterendesloop, gg.naam gebruikgegevens, b.datumlaatstewijziging, b.aanmaakdatum,
    b.gebruikeractiontijd, b.prognose_start, b.prognose_oplevering oplevering, b.planidentificatie, b.status_namelijk,
    w.naam woonmilieu, b.woonmilieu_namelijk, b.woonmilieu_rosetta
from bouwplan b left join gemeente g on g.id = b.gemeenteid left join gebruiker u on u.id = b.gebruikerid
    left join ontwikkelaartype o on o.id = b.ontwikkelaartypeid left join plantype t on t.id = b.plantypeid
    left join statusplanologisch sp on sp.id = b.statusplanologischid left join statusproject sq on sq.id = b.statusprojectid
    left join gebruikgegevens gg on gg.id = b.gebruikgegevensid left join woonmilieu w on w.id = b.woonmilieuid;
create view bouwplan_overzicht_view as select * from volledig_totaal_uitgebreid_view join bouwplan_planning_view using (id)
    join (select id, the_geom from bouwplan) b using (id);
create view eenvoudig_overzicht_shape_view as
select id, naam, gemeente, plantype, statusplanologisch, statusproject, the_geom from bouwplan_overzicht_view;
create view volledig_overzicht_shape_view as
select id, naam, gemeente, plaatsnaam, plantype, statusplanologisch, statusproject, ontwikkelaartype, woonmilieu,
    jaar_eerste_oplevering, jaar_laatste_oplevering, oplevering, nieuwbouw, sloop, voortgang, the_geom from bouwplan_overzicht_view;
create view planningperperiode_overzicht_view as
select id, naam, gemeente, plantype, statusplanologisch, statusproject, nieuwbouw, tot_2015, p2015_2019, p2020_2024,
    p2025_2029, p2030_verder, sloop from bouwplan_overzicht_view;
create view planningperperiode_overzicht_shape_view as
select v.*, the_geom from planningperperiode_overzicht_view v join bouwplan_overzicht_view using (id);
create view pertype_overzicht_shape_view as
select id, naam, gemeente, plantype, statusplanologisch, statusproject, nieuwbouw, huur, koop, eigendom_onbekend, eengezins,
    meergezins, type_onbekend, the_geom from bouwplan_overzicht_view;
-- 36 columns, then 10 per bucket (huur/koop/onb x eg/mg/onb, totaal), as the exporter's super-header
do $$ begin execute 'create view pertype_overzicht_view as select u.*, huur, koop, eigendom_onbekend, eengezins,
    meergezins, type_onbekend, t.* from volledig_totaal_uitgebreid_view u join bouwplan_planning_view using (id), lateral (select '
    || (select string_agg(format('coalesce(sum(n) filter (where k = %s%s), 0) %s_%s', p.k - 1, case when o < 10 then
            format(' and g = %s and sg = %L', (o + 8) / 3, ('{Eengezin,Meergezin,Onbekend}'::text[])[(o - 1) % 3 + 1]) end,
            l, s), ', ' order by p.k, o)
        from unnest('{tot_2015,p2015_2019,p2020_2024,p2025_2029,p2030_verder}'::text[]) with ordinality p (l, k),
            unnest('{huur_eg,huur_mg,huur_onb,koop_eg,koop_mg,koop_onb,onb_eg,onb_mg,onb_onb,totaal}'::text[]) with ordinality x (s, o))
    || ' from bouwplan_fact_view f where f.id = u.id) t';
end $$;
-- plan id, then the BouwplanVariable row (its own id as variable_id)
create view volledig_overzicht_additional_variables_view (id, variable_id) as
select bouwplan, * from bouwplanvariable order by bouwplan, year;
-- public remarks; the exporter adds the user's private ones (accesslevel 1) as "prive"
create view volledig_opmerking_view as
select b.id, string_agg(o.opmerking, ' | ' order by o.id) opmerking from bouwplan b
    left join bouwplanopmerking o on o.bouwplanid = b.id and o.accesslevelid is distinct from 1 group by b.id;
-- report views: the columns of createTable in order, then id
create view rapportage_pertype_view as
select gemeente gemeentenaam, naam plannaam, statusplanologisch, statusproject, voortgang, nieuwbouw, huur, koop,
    eigendom_onbekend, eengezins, meergezins, type_onbekend, id from bouwplan_overzicht_view order by 1, 2;
create view rapportage_planningperperiode_view as
select gemeente gemeentenaam, naam plannaam, statusplanologisch, statusproject, voortgang, tot_2015, p2015_2019,
    p2020_2024, p2025_2029, p2030_verder, id from bouwplan_overzicht_view order by 1, 2;
-- a row per plan, invloedsgebied and period bucket; regio and status percentage have no data model
create view rapportage_planninghov_view as
select null::text regio, o.gemeente, o.naam plannaam, h.legenda invloedsgebied_hov, h.naam naam_invloedsgebied_hov,
    o.statusplanologisch, null::text status_percentage,
    ('{tot 2015,2015-2019,2020-2024,2025-2029,2030 en verder}'::text[])[f.k + 1] periode, f.nieuwbouw, f.sloop,
    o.restcapaciteit::bigint ont_cap_nieuwbouw, o.resterendesloop::bigint ont_cap_sloop, o.id
from bouwplan_overzicht_view o left join invloedsgebiedhov h on st_intersects(o.the_geom, h.thegeom)
    left join (select id, k, sum(n) nieuwbouw, sum(sl) sloop from bouwplan_fact_view group by id, k) f
        on f.id = o.id
order by 2, 3, 5, f.k;

do $$ declare t text; begin
    for t in select table_name from information_schema.columns
            where table_schema = 'public' and column_name = 'id' and column_default like 'nextval%' loop
        execute format('select setval(pg_get_serial_sequence(%L, ''id''), coalesce(max(id), 0) + 1, false) from %I', t, t);
    end loop;
end $$;
